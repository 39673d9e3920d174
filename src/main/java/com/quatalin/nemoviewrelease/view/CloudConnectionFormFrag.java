/*
 * Shows the cloud login form and fills it from the accounts kept by DataBaseList, whose store
 * lives in the app's files directory. onCreateView hides the toolbar and bottom bar and fills the
 * URL spinner from a string array resource. It fills the user and database spinners for the first
 * URL, then wires listeners so that choosing a URL reloads both lists and choosing any entry loads
 * the matching stored password into the password field. The last used account, if there is one, is
 * then selected and its password filled in. The connect button checks the fields and passes
 * trimmed values to the inherited listener's onLogginClick, the offline button calls
 * onOfflineClick, and onDestroyView shows the bars again and closes the keyboard.
 */
package com.quatalin.nemoviewrelease.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatalin.nemoviewrelease.AccountData;
import com.quatalin.nemoviewrelease.DataBaseList;
import com.quatalin.nemoviewrelease.NVFragment;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.VirtualNVFragment;
import com.quatalin.nemoviewrelease.customWidget.customSpinner.CustomSpinner;
import com.quatalin.nemoviewrelease.customWidget.customSpinner.CustomSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the inherited nemoViewToolbar, bottomNavigationView and listener fields of
 * VirtualNVFragment.
 */
public class CloudConnectionFormFrag extends VirtualNVFragment {

    /**
     * The three spinners are fields so that each selection listener can read the others' current
     * text when it looks up an account.
     */
    private CustomSpinner spinnerUrl;
    private CustomSpinner usersSpinner;
    private CustomSpinner databasesSpinner;


    public CloudConnectionFormFrag() {
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_form_connect_cloud, container, false);
        // Both views belong to the hosting activity, not to this layout; they are switched at the
        // end of onCreateView so the form appears only once it is filled.
        final ProgressBar progressBar = this.getActivity().findViewById(R.id.progressBar);
        final FrameLayout mainContainer = this.getActivity().findViewById(R.id.cloud_fragment_container);
        // The bottom bar is hidden only when the toolbar exists, and onDestroyView shows both
        // again under the same test.
        if(nemoViewToolbar != null) {
            nemoViewToolbar.setVisibility(View.GONE);
            bottomNavigationView.setVisibility(View.GONE);
        }

        Button btnSeConnecter = rootView.findViewById(R.id.ffcc_btn_seConnecter);
        Button btnOffline = rootView.findViewById(R.id.ffcc_btn_offline);

        // The connect handler reads the four fields through the clicked view's root rather than
        // through the fields of this class.
        abonnementBouton(btnSeConnecter);
        //Abonne au  Bouton Offline Pour passer en mode offline
        btnOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOfflineClick();
            }
        });

        // The resource array is copied into a list because both the adapter and the position
        // lookups in the URL listener use urls.
        List<String> urls = new ArrayList<>();
        String[] listUrls = getResources().getStringArray(R.array.ffcc_url);
        for(int i = 0; i < listUrls.length; i++) {
            urls.add(listUrls[i]);
        }
        spinnerUrl = rootView.findViewById(R.id.ffcc_spin_url);

        CustomSpinnerAdapter urlsAdapter = new CustomSpinnerAdapter(getContext(), R.layout.spiner_item, urls);
        urlsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUrl.setAdapter(urlsAdapter);

        final DataBaseList dataBaseList = DataBaseList.getInstance(this.getContext().getFilesDir().getAbsolutePath());

        // The first URL seeds the user and database lists, so the ffcc_url array must hold at
        // least one entry or get(0) throws.
        List<String> users = dataBaseList.getUsers(urls.get(0));
        usersSpinner = rootView.findViewById(R.id.ffcc_et_utilisateur);
        CustomSpinnerAdapter usersAdapter = new CustomSpinnerAdapter(getContext(), R.layout.spiner_item, users);
        usersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        usersSpinner.setAdapter(usersAdapter);

        List<String> databases = dataBaseList.getDbNames(urls.get(0));
        databasesSpinner = rootView.findViewById(R.id.ffcc_et_compte);
        // The URL field has its width only once laid out, so the width is read then.
        spinnerUrl.post(() -> databasesSpinner.setMinimumWidth(spinnerUrl.getWidth()));
        CustomSpinnerAdapter databasesAdapter = new CustomSpinnerAdapter(getContext(), R.layout.spiner_item, databases);
        databasesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        databasesSpinner.setAdapter(databasesAdapter);


        final EditText editTextMdp = rootView.findViewById(R.id.ffcc_et_mdp);
        ImageView iShowPassword = rootView.findViewById(R.id.ffcc_im_show_password);
        // Each tap flips the field between input types 129 and 145; any type other than 129
        // becomes 129.
        iShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editTextMdp.getInputType() == 129){
                    editTextMdp.setInputType(145);
                }else{
                    editTextMdp.setInputType(129);
                }

            }
        });

        // Replaces both dependent lists with those stored for the chosen URL, looked up by
        // position in urls, and then fills the rest of the form for that URL.
        spinnerUrl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // A null view, or any item other than the spinner_new entry, counts as a normal
                // choice; the spinner_new entry is handed to the spinner's own OnItemNewSelected
                // instead. The cast assumes the item view is a TextView.
                if(view == null || !((TextView) view).getText().toString().equals(getString(R.string.spinner_new))){
                    usersSpinner.setAdapter(new CustomSpinnerAdapter(getContext(), R.layout.spiner_item, dataBaseList.getUsers(urls.get(position))));
                    databasesSpinner.setAdapter(new CustomSpinnerAdapter(getContext(), R.layout.spiner_item, dataBaseList.getDbNames(urls.get(position))));

                    // Dropdown layouts are set on the new adapters only when both spinners are in
                    // spinner mode.
                    if(usersSpinner.isSpinnerMode() && databasesSpinner.isSpinnerMode()) {
                        usersSpinner.getAdapter().setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        databasesSpinner.getAdapter().setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    }

                    // When the last used account has this URL, its user and database are
                    // reselected and the password field is left unchanged; otherwise the stored
                    // password for the current URL, user and database is shown, or the field is
                    // emptied when no such account exists.
                    if (dataBaseList.getLastAcount() != null && dataBaseList.getLastAcount().getUrl().equals(spinnerUrl.getText())) {
                        usersSpinner.setSelectedItem(dataBaseList.getLastAcount().getUser());
                        databasesSpinner.setSelectedItem(dataBaseList.getLastAcount().getDbName());
                    } else if(dataBaseList.accountDataExist(spinnerUrl.getText(), usersSpinner.getText(), databasesSpinner.getText())){
                        editTextMdp.setText(dataBaseList.foundAccount(spinnerUrl.getText(), usersSpinner.getText(), databasesSpinner.getText()).getPassword());
                    }else{
                        editTextMdp.setText("");
                    }
                }else{
                    spinnerUrl.OnItemNewSelected(view, getContext());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // Picking a user fills the password field with the stored password for the URL, user and
        // database now shown, or empties it when no such account exists.
        usersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if(view == null || !((TextView) view).getText().toString().equals(getString(R.string.spinner_new))){
                    if(dataBaseList.accountDataExist(spinnerUrl.getText(), usersSpinner.getText(), databasesSpinner.getText())){
                        editTextMdp.setText(dataBaseList.foundAccount(spinnerUrl.getText(), usersSpinner.getText(), databasesSpinner.getText()).getPassword());
                    }else{
                        editTextMdp.setText("");
                    }
                }else{
                    usersSpinner.OnItemNewSelected(view, getContext());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Same lookup as for the user spinner, run when a database is picked.
        databasesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if(view == null || !((TextView) view).getText().toString().equals(getString(R.string.spinner_new))){
                    if(dataBaseList.accountDataExist(spinnerUrl.getText(), usersSpinner.getText(), databasesSpinner.getText())){
                        editTextMdp.setText(dataBaseList.foundAccount(spinnerUrl.getText(), usersSpinner.getText(), databasesSpinner.getText()).getPassword());
                    }else{
                        editTextMdp.setText("");
                    }
                } else{
                    databasesSpinner.OnItemNewSelected(view, getContext());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Runs only after all three listeners are set, so the account is restored on a fully wired
        // form. User and database are set only in spinner mode, and the password is written last.
        AccountData lastAccount = dataBaseList.getLastAcount();

        if (lastAccount != null) {
            spinnerUrl.setSelectedItem(lastAccount.getUrl());
            if(usersSpinner.isSpinnerMode()) {
                usersSpinner.setSelectedItem(lastAccount.getUser());
            }
            if(databasesSpinner.isSpinnerMode()) {
                databasesSpinner.setSelectedItem(lastAccount.getDbName());
            }
            editTextMdp.setText(lastAccount.getPassword());
        }

        // The form is shown and the activity's progress bar hidden only after everything above has
        // been set.
        mainContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Only bars that onCreateView could hide are shown again.
        if(nemoViewToolbar != null) {
            nemoViewToolbar.setVisibility(View.VISIBLE);
            bottomNavigationView.setVisibility(View.VISIBLE);
        }
        // Uses the window token of this fragment's view to close any keyboard the form left open.
        InputMethodManager imm =  (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
    }

    /**
     * Abonne l'enterAction à l'editText
     * @param et l'editText
     */
    private void abonnementEditText(EditText et){
        // The flag belongs to this one listener, so the text is cleared only the first time the
        // field gains focus. For the password field the input type is also reset to 129 at that
        // moment.
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            private boolean firstTimeFocused = true;
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b && firstTimeFocused) {
                    EditText et = (EditText) view;
                    et.setText("");
                    if(view.getId() == R.id.ffcc_et_mdp) et.setInputType(129); //empeche d'enrgistrer en mode visible
                    firstTimeFocused = false;
                }
            }
        });
        // Next moves focus to the view below and Done closes the keyboard. Returning true marks
        // every action as handled, including ones that neither branch matches.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                         @Override
                                         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                             if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                                 v.focusSearch(View.FOCUS_DOWN).requestFocus();
                                             }
                                             if (actionId == EditorInfo.IME_ACTION_DONE) {
                                                 InputMethodManager imm =  (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                 imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                                             }
                                             return true;
                                         }
                                     }
        );
    }

    /**
     * Permet de détecter si un bouton est cliquer;
     * @param btn le bouton abonner
     */
    private void abonnementBouton(Button btn){
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed first, whether or not the fields pass the check.
                InputMethodManager imm =  (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);

                CustomSpinner spin_url = v.getRootView().findViewById(R.id.ffcc_spin_url);
                CustomSpinner et_compte = v.getRootView().findViewById(R.id.ffcc_et_compte);
                CustomSpinner et_utilisateur = v.getRootView().findViewById(R.id.ffcc_et_utilisateur);
                EditText et_mdp= v.getRootView().findViewById(R.id.ffcc_et_mdp);
                String str_url, str_compte, str_utilisateur, str_mdp;
                str_url = spin_url.getText();
                str_compte = et_compte.getText();
                str_utilisateur = et_utilisateur.getText();
                str_mdp = et_mdp.getText().toString();

                Context ct = v.getContext();
                // Values are checked untrimmed and passed on trimmed. On failure only a short
                // toast is shown and the listener is not called.
                if(verifChamps(str_url, str_compte, str_utilisateur, str_mdp))listener.onLogginClick(str_url.trim(), str_compte.trim(), str_utilisateur.trim(), str_mdp.trim());
                else Toast.makeText(ct,getString(R.string.erreur_champs_manquant), Toast.LENGTH_SHORT ).show();//Pop up des champs manquants quand on veut se connecter

            }

        });
    }

    /**
     * Returns false for the first missing field, checked in the order URL, account, user,
     * password. The URL is tested only for null, while the other three also fail when empty or
     * equal to their placeholder string. For example, an account of "" gives false whatever the
     * other values are.
     */
    private boolean verifChamps(String url, String compte, String utilisateur, String mdp){
        boolean boolComplete = true;
        if(url == null) boolComplete = false;
        else if(compte == null || compte.equals("") || compte.equals(getString(R.string.frag_ffcc_compte))) boolComplete = false;
        else if(utilisateur == null || utilisateur.equals("") || utilisateur.equals(getString(R.string.frag_ffcc_utilisateur))) boolComplete = false;
        else if(mdp == null || mdp.equals("") || mdp.equals(getString(R.string.frag_ffcc_mot_de_passe))) boolComplete = false;

        return boolComplete;
    }

    @Override
    public NVFragment getFragmentType() {
        return NVFragment.CLOUD_CONNECTIONFORM_FRAG;
    }

    /**
     * The tag is the enum constant's name, here "CLOUD_CONNECTIONFORM_FRAG".
     */
    @Override
    public String getFragmentTag() {
        return getFragmentType().name();
    }

    /**
     * Does nothing; the form is filled only when its view is created.
     */
    @Override
    public void refresh() {
    }
}
