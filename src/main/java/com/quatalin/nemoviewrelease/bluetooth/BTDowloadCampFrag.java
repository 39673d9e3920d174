/*
 * Lets the user pick logger campaigns and download them over Bluetooth, one READ_DATA request at a
 * time. On resume it pages campaign info into currentNemo and the list adapter. The button runs
 * verifData, which queues the flagged campaigns, opens a blocking progress dialog and starts
 * loadData; loadData sends the request for the current memory address on a new thread. Each reply
 * arrives through updateWithValues, which counts progress and calls loadData again, so the
 * download advances reply by reply, while update and updateError resend on lost or failed
 * commands. setCurrentNemo must be called before the view is created.
 */
package com.quatalin.nemoviewrelease.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatalin.nemoviewrelease.NVFragment;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.VirtualNVFragment;
import com.quatalin.nemoviewrelease.adapter.CampListAdapter;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.LoggerCampInfoList;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.NemoCache;
import com.quatalin.nemoviewrelease.bluetooth.enums.W_CmId_t;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment de téléchargement de campagnes
 */
public class BTDowloadCampFrag extends VirtualNVFragment implements NVBTFragmentInterface {

    private static final String TAG = "<NV_BT> BTDowloadCampFrag";

    private EditText editTextRoom;
    private EditText editTextCamp;
    private EditText editTextEst;
    private EditText editTextCity;
    private ProgressBar progressBar;
    private TextView percent;

    /**
     * Logger whose header, campaign list and current read address drive the whole download; it is
     * dereferenced without checks from onCreateView on.
     */
    private NemoCache currentNemo;
    private AlertDialog alertDialog;
    private boolean runningThread = true;

    /**
     * Sum of end minus start address over the queued campaigns; the denominator of the progress
     * percentage.
     */
    private long campTotal = 0;
    /**
     * Grows by 223 per READ_DATA reply; 0 means no download is running, which verifData uses to
     * choose between building a new queue and calling loadData again.
     */
    private long totalLoaded = 0;
    private int progress = 0;
    private boolean downloadCancelled = false;
    /**
     * Indices into currentNemo's campaign list, in list order; index 0 is the campaign being read
     * and is removed once its end address is reached.
     */
    private List<Integer> listToLoad = new ArrayList<>();

    private RecyclerView      campListRecyclerView;
    private CampListAdapter   adapter;
    /**
     * Accumulates every GET_CAMP_INFO page; each later page's campaigns are appended to the first
     * page's list.
     */
    private LoggerCampInfoList campListToLoad;

    /**
     * updateError resends only while this is below 3, counting each resend; every reply resets it
     * to 0.
     */
    private int retryCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forcage en portrait
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_btdowload_param, container, false);

        // Toolbar and bottom navigation stay hidden for the whole life of this view and are shown
        // again in onDestroyView.
        if (parent != null) {
            parent.getNemoViewToolbar().setVisibility(View.GONE);
            parent.getBottomNavigationView().setVisibility(View.GONE);
        }

        TextView loggerText = v.findViewById(R.id.fbtd_tv_logger);
        // Shown as the name followed by the serial in parentheses, so a logger named Hall with
        // serial 42 reads Hall (42); with no general config loaded, the label keeps its layout
        // text.
        if (currentNemo.getGeneralConfig() != null)
            loggerText.setText(String.format(Locale.getDefault(),"%s (%d)",
                    currentNemo.getGeneralConfig().getLoggerName(),
                    currentNemo.getGeneralConfig().getQuatalinLoggerSerial()));


        campListRecyclerView = v.findViewById(R.id.fbtd_rv_importlist);

        // Config. TextView premiere ligne
        editTextCity = v.findViewById(R.id.fbtd_et_city);
        // Each field gets its own listener instances, so the first-focus clearing happens once per
        // field.
        listenerSub(editTextCity);

        editTextEst = v.findViewById(R.id.fbtd_et_establishment);
        listenerSub(editTextEst);

        editTextRoom = v.findViewById(R.id.fbtd_et_room);
        listenerSub(editTextRoom);

        editTextCamp = v.findViewById(R.id.fbtd_et_campaign);
        listenerSub(editTextCamp);

        Button button = v.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifData();
            }
        });
        return v;
    }

    /**
     * Verification des données avant le telechargement
     */
    private void verifData() {
        // A zero total means no download is in progress, so the queue is built; otherwise the
        // button only calls loadData again for the current address.
        if (totalLoaded == 0) {
            for (int i = 0; i < currentNemo.getLoggerCampInfoList().getListSize(); ++i) {
                if (currentNemo.getLoggerCampInfoList().getCampInfo(i).isCampToLoad()) {
                    listToLoad.add(i);
                    // Example: flagged campaigns spanning 100 to 600 and 1000 to 1300 give
                    // campTotal 500 + 300 = 800.
                    campTotal += currentNemo.getLoggerCampInfoList().getCampInfo(i).getEndCampAddr()
                                           - currentNemo.getLoggerCampInfoList().getCampInfo(i).getStartCampAddr();
                }
            }
            if (listToLoad.size() > 0) {

                // Creation d'un dialog pour empecher l'utilisateur de naviguer sur l'application
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view = getActivity().getLayoutInflater().inflate(R.layout.download_alert, null);
                progressBar = view.findViewById(R.id.da_progressBar);
                percent = view.findViewById(R.id.da_percent);
                builder.setView(view);
                // Not cancelable, so the dialog closes only through the Cancel button or through
                // loadData dismissing it at the end.
                builder.setCancelable(false);

                // Au clic sur le bouton cancel du dialog -> stop telechagement
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alert, int whichButton) {
                        alert.dismiss();
                        // downloadCancelled stays true until the next READ_DATA reply or error,
                        // which clears it and resets the state again, or until a new download
                        // starts.
                        downloadCancelled = true;
                        // Clearing the queue and the totals returns the fragment to its idle
                        // state, so the next button press builds a fresh queue.
                        totalLoaded = 0;
                        campTotal = 0;
                        progress = 0;
                        currentNemo.setMemoryAddress(0);
                        listToLoad.clear();
                        NemoComWrappers.resetDowload();
                    }
                });

                alertDialog = builder.create();
                alertDialog.show();

                // The address must be set before loadData, which compares it with the end address
                // of the head campaign. A cancelled download whose last reply never came must not
                // take this one's first reply for it.
                downloadCancelled = false;
                currentNemo.setMemoryAddress(currentNemo.getLoggerCampInfoList().getCampInfo(listToLoad.get(0)).getStartCampAddr());
                loadData();
            } else {
                // With nothing flagged, no dialog opens and the totals stay 0.
                Toast.makeText(getContext(), R.string.bt_no_campaign_for_download, Toast.LENGTH_SHORT).show();
            }
        } else {
            loadData();
        }
    }

    //Text Field listener
    private void listenerSub(EditText text){
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Kept per listener, so each field loses its preset text only on its first focus;
            // later focus keeps what the user typed.
            private boolean firstTimeFocused = true;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText edit = (EditText) v;

                if(hasFocus && firstTimeFocused) {
                    edit.setText("");
                    firstTimeFocused = false;
                }
            }
        });

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    view.focusSearch(View.FOCUS_DOWN).requestFocus();
                }

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm =  (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning true consumes every editor action, including ones other than NEXT and
                // DONE, so the default handling never runs.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Campaign info is requested with argument 1 only while the list is empty, so returning to
        // the fragment does not fetch and append the pages a second time.
        if (adapter == null || adapter.getItemCount() == 0)
            parent.askForCommandWithArguments(W_CmId_t.ETH_COMM_CMD_GET_CAMP_INFO, 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Annule le forcage en portrait
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (parent != null) {
            parent.getNemoViewToolbar().setVisibility(View.VISIBLE);
            parent.getBottomNavigationView().setVisibility(View.VISIBLE);
        }
    }

    public void setCurrentNemo(NemoCache currentNemo) {
        this.currentNemo = currentNemo;
    }



    /**
     * S'occupe d'envoyer une commande de telechargement d'une lecture de mesure,
     * et libère le thrad pour une mise à jour de l'adresse memoire à lire.
     *
     */
    public void loadData() {
        // Runs on a new thread for each call and reads currentNemo's memory address as it stands
        // at that moment; within a campaign this method never advances the address itself.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // While the address is below the head campaign's end address, one READ_DATA
                // request is sent for it; at or past the end address, that campaign is finished.
                if (currentNemo.getMemoryAddress() < currentNemo.getLoggerCampInfoList().getCampInfo(listToLoad.get(0)).getEndCampAddr()) {
                    parent.askForCommandWithArguments(W_CmId_t.ETH_COMM_CMD_READ_DATA, currentNemo.getMemoryAddress());
                    Log.e("progress " + progress + " % ", String.valueOf(currentNemo.getMemoryAddress()));
                }
                else {
                    // Termine une table et prepare l'envoie de la prochaine
                    NemoComWrappers.createResult();
                    listToLoad.remove(0);
                    if (listToLoad.size() > 0) {
                        currentNemo.setMemoryAddress(currentNemo.getLoggerCampInfoList().getCampInfo(listToLoad.get(0)).getStartCampAddr());
                        parent.askForCommandWithArguments(W_CmId_t.ETH_COMM_CMD_READ_DATA, currentNemo.getMemoryAddress());
                        Log.e("progress download " + progress + " % ", String.valueOf(currentNemo.getMemoryAddress()));
                    }
                    // Fin telechargement -> fin thread
                    else {
                        // Once the queue is empty, the totals and the address return to 0 so
                        // verifData starts afresh next time; UI work is posted to the main thread
                        // because this code runs on the download thread.
                        totalLoaded = 0;
                        campTotal = 0;
                        currentNemo.setMemoryAddress(0);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertDialog.dismiss();
                                parent.goToFragment(NVFragment.NEMOMONITORING_FRAGMENT);
                                Toast.makeText(getContext(), "Téléchargement terminé", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        };
        Thread downloadThread = new Thread(runnable);
        downloadThread.start();
    }


    @Override
    public NVFragment getFragmentType() {
        return NVFragment.DOWNLOAD_FRAGMENT;
    }


    @Override
    public void update(W_CmId_t wcommand) {
        retryCounter = 0;
        // A lost command is resent only mid-download, meaning a positive address and totals not
        // yet equal; loadData then requests the current address again.
        if (wcommand == W_CmId_t.NV_COMMANDLOST
                && currentNemo.getMemoryAddress() > 0
                && totalLoaded != campTotal) {
            // Retry
            loadData();
        }
    }

    @Override
    public void updateWithValues(W_CmId_t wcommand, Object value) {
        retryCounter = 0;
        switch (wcommand) {
            case ETH_COMM_CMD_GET_CAMP_INFO:
                if (campListToLoad == null) {
                    campListToLoad = (LoggerCampInfoList) value;
                } else {
                    campListToLoad.getCampInfoList().addAll(((LoggerCampInfoList) value).getCampInfoList());
                }
                // verifData and loadData read the campaigns of every page from currentNemo
                currentNemo.setLoggerCampInfoList(campListToLoad);

                // Si il reste des campaigns a télécharger
                if (campListToLoad.getListSize() < currentNemo.getLoggerDataHeader().getCampaignCounter())
                    parent.askForCommandWithArguments(W_CmId_t.ETH_COMM_CMD_GET_CAMP_INFO, campListToLoad.getListSize()+1);

                // Paging example: with a campaign counter of 5 and a first page of 2 campaigns,
                // the next request is sent with argument 3, and paging stops once the list holds
                // 5. Only the new page goes to the adapter, which appends it.
                displayCampInfo((LoggerCampInfoList) value);
                break;

            case ETH_COMM_CMD_READ_DATA:

                if (!downloadCancelled) {
                    // Progress example: with campTotal 800, three replies give totalLoaded 669 and
                    // 669 * 100 / 800 = 83 percent; totalLoaded can pass campTotal, hence the cap
                    // at 100.
                    totalLoaded += 223;
                    // loadData runs before the progress views are updated, so the next request
                    // goes out without waiting on the UI.
                    loadData();

                    if (totalLoaded < campTotal)
                        progress = (int) (totalLoaded * 100 / campTotal);
                    else
                        progress = 100;

                    progressBar.setProgress(progress);
                    percent.setText(String.format(Locale.getDefault(),"%d %%", progress));


                }
                // Verificatino si le telechargement a été annullé
                else {
                    downloadCancelled = false;
                    totalLoaded = 0;
                    campTotal = 0;
                    currentNemo.setMemoryAddress(0);
                    NemoComWrappers.resetDowload();
                }
                break;
        }
    }

    @Override
    public void updateError(W_CmId_t wcommand) {
        // Only READ_DATA errors are acted on; errors on other commands are ignored whether or not
        // retries remain.
        if (retryCounter < MAX_RETRY) {
            if (wcommand == W_CmId_t.ETH_COMM_CMD_READ_DATA) {
                if (!downloadCancelled) {
                    retryCounter++;
                    // Resends the request for the current address unchanged.
                    parent.askForCommandWithArguments(W_CmId_t.ETH_COMM_CMD_READ_DATA, currentNemo.getMemoryAddress());
                }
                // Verificatino si le telechargement a été annullé
                else {
                    downloadCancelled = false;
                    totalLoaded = 0;
                    campTotal = 0;
                    currentNemo.setMemoryAddress(0);
                    NemoComWrappers.resetDowload();
                }
            }
        } else if (wcommand == W_CmId_t.ETH_COMM_CMD_READ_DATA && !downloadCancelled) {
            // Still failing after 3 resends: the download ends as its Cancel button ends it, and
            // the user is told.
            retryCounter = 0;
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Toast.makeText(getContext(), R.string.error_problem_came_up, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creation de la liste des campagnes à télécharger
     * @param campInfoList la liste des infos des campagnes
     */
    private void displayCampInfo(LoggerCampInfoList campInfoList) {
        // The first page creates the adapter and attaches it to the RecyclerView; later pages are
        // appended to that same adapter.
        if (adapter == null) {
            adapter = new CampListAdapter(campInfoList);
            campListRecyclerView.setAdapter(adapter);
        } else {
            adapter.addAllToList(campInfoList);
        }
    }


    @Override
    public void refresh() {}

    @Override
    public String getFragmentTag() {
        return TAG;
    }

}
