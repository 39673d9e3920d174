/*
 * Reads a tag through NfcReader in reader mode and shows a download dialog with a percentage while
 * the reader reports progress. When the buffer is complete, it swaps the scan view for a
 * four-field form. The reader calls back through NfcReader.AccountCallback, and those callbacks
 * share tagTotalSize, progress, downloadCancelled and alertDialog, posting each UI change to the
 * UI thread. The form's button passes the buffer and the four field texts to the native decodeTag
 * and opens the tag display screen with the returned string. onDestroyView undoes the portrait
 * lock and the hidden toolbar and bottom bar.
 */
package com.quatalin.nemoviewrelease.rfid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatalin.nemoviewrelease.CloudActivity;
import com.quatalin.nemoviewrelease.NVFragment;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.VirtualNVFragment;

import java.util.Locale;

/**
 * Screen that reads an NFC tag and then asks for campaign, city, building and room before
 * decoding. Reader mode is on between onResume and onPause. It is also switched off once a full
 * tag buffer has arrived, unless its download was cancelled.
 */
public class TagReaderFragment extends VirtualNVFragment implements NfcReader.AccountCallback {
    /**
     * Created in onCreateView and passed to enableReaderMode, so it must exist before reader mode
     * is first turned on; this fragment is its callback.
     */
    public NfcReader mCardReader;
    public static final String TAG = "<NV_RFID>TagReaderFrag";

    private View scanView;
    private View formView;

    private Button formButton;

    private EditText campName;
    private EditText cityName;
    private EditText buildingName;
    private EditText roomName;

    private AlertDialog alertDialog;
    private ProgressBar progressBar;
    private TextView percent;

    /**
     * Byte count from onTagSizeDiscovered; 0 means unknown or cancelled, and onProgressDone
     * divides by it only when it is non-zero.
     */
    private int tagTotalSize = 0;
    /**
     * Last percentage, kept between calls so that a report arriving while the size is 0 shows the
     * previous value.
     */
    private int progress = 0;

    /**
     * Set by Cancel and cleared by onTagDetected; onAllDataReceived checks it on the UI thread
     * before the form is shown.
     */
    private boolean downloadCancelled = false;

    // Contains all flags that are used by the app
    public static int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_V;

    // Implemented in native-lib
    public native String decodeTag(byte[] tagBuffer , String camp, String city, String building, String room);

    static {
        // The native library must be loaded before decodeTag is called; the static block loads it
        // when this class is first used.
        System.loadLibrary("native-lib");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tag_reader_fragment,container,false);
        // Portrait is locked while this view exists and released in onDestroyView.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (view!=null)
        {
            mCardReader =new NfcReader(this);
            scanView = view.findViewById(R.id.trf_scanView);
            formView = view.findViewById(R.id.trf_formView);
            formButton = view.findViewById(R.id.trf_button);

            campName = view.findViewById( R.id.fbtd_et_campaign);
            cityName = view.findViewById( R.id.fbtd_et_city);
            buildingName = view.findViewById( R.id.fbtd_et_establishment);
            roomName = view.findViewById( R.id.fbtd_et_room);

            // Tapping the form's background hides the keyboard, but only when one of the four
            // fields holds focus.
            formView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (campName.hasFocus() || cityName.hasFocus() || buildingName.hasFocus() || roomName.hasFocus())
                    {
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            });

            // The bottom menu is rebuilt only when it does not already hold three items, so coming
            // back from a screen with the same three entries leaves it untouched.
            bottomNavigationView = parent.getBottomNavigationView();
            if (bottomNavigationView.getMenu().size() != 3) {
                bottomNavigationView.getMenu().clear();
                bottomNavigationView.getMenu().add(0,R.id.mbb_action_drawer,0,R.string.menu).setIcon(R.mipmap.ic_menu_bleu);
                bottomNavigationView.getMenu().add(0,R.id.mbb_action_dashboard,1,R.string.dashboard).setIcon(R.mipmap.ic_home_bleu);
                bottomNavigationView.getMenu().add(0,R.id.mbb_action_connexion,2,R.string.connection).setIcon(R.mipmap.ic_floating);
            }
            // Reader mode starts here as well as in onResume, so the reader must already be
            // assigned above.
            enableReaderMode();
        }
        // Shows the activity's fragment container and hides its progress bar.
        ProgressBar bar = getActivity().findViewById(R.id.progressBar);
        FrameLayout frame = getActivity().findViewById(R.id.cloud_fragment_container);
        frame.setVisibility(View.VISIBLE);
        bar.setVisibility(View.INVISIBLE);
        return view;

    }

    @Override
    public void onPause() {
        super.onPause();
        disableReaderMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        enableReaderMode();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the portrait lock and shows the toolbar and bottom bar again, which
        // onAllDataReceived hides.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        parent.getNemoViewToolbar().setVisibility(View.VISIBLE);
        parent.getBottomNavigationView().setVisibility(View.VISIBLE);
    }

    private void enableReaderMode(){
        // Activate reader mode on this activity so that tags are received via NFC.
        FragmentActivity activity = getActivity();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(activity);
        if (nfc != null) {
            // Null extras means default reader-mode options; the flags poll NFC-A and NFC-V tags
            // only.
            nfc.enableReaderMode(activity, mCardReader, READER_FLAGS, null);
        }
    }

    private void disableReaderMode(){
        // Stop reader mode so the activity no longer receives tags via NFC.
        FragmentActivity activity = getActivity();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(activity);
        if (nfc != null) {
            nfc.disableReaderMode(activity);
        }
    }

    @Override
    public void onTagSizeDiscovered(int tagSize) {
        // Reader mode delivers tags off the UI thread, so dialog and view work is posted to it.
        // The size is stored at once for the percentage in onProgressDone, which runs on that thread.
        tagTotalSize = tagSize;
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // A new dialog is built for each discovered size and replaces the reference in
                // alertDialog; the later callbacks dismiss whichever one is current.
                View view =  inflater.inflate(R.layout.download_alert, null);


                progressBar = view.findViewById(R.id.da_progressBar);
                percent = view.findViewById(R.id.da_percent);


                builder.setView(view);
                // The dialog can't be dismissed by tapping outside, so Cancel is the only way out.
                // Cancel resets the size to 0, which stops onProgressDone from recomputing the
                // percentage, and the data read is then dropped.
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        downloadCancelled = true;
                        tagTotalSize = 0;
                        progress = 0;
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    public void onTagEmptyDiscovered() {
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                // Dismisses any download dialog, then tells the user that the tag holds no
                // campaign.
                if (alertDialog != null)
                {
                    alertDialog.dismiss();
                }
                Toast.makeText(getContext(), R.string.tag_tag_with_no_campaign, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onTagDetected() {
        // A new read: a Cancel of an earlier one does not drop it
        downloadCancelled = false;
    }

    @Override
    public void onProgressDone(int bytesRead) {
        // Integer percentage of bytes read: for example, 512 of 2048 bytes gives 51200/2048 = 25,
        // and 1000 of 3000 gives 33 because the division truncates.
        if (tagTotalSize != 0)
        {
            progress = ((bytesRead*100)/tagTotalSize);
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                // progressBar and percent belong to the dialog built in onTagSizeDiscovered.
                progressBar.setProgress(progress);
                // Shows the value with a percent sign, such as "25 %".
                percent.setText(String.format(Locale.getDefault(),"%d %%", progress));
            }
        });
    }

    @Override
    public void onAllDataReceived(byte[] tagBuffer) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A cancelled read is dropped here, so reader mode stays on and the scan view
                // remains.
                if (downloadCancelled)
                {
                    return;
                }
                if (alertDialog != null)
                {
                    alertDialog.dismiss();
                }
                disableReaderMode();


                //Hide scan view
                scanView.setVisibility(View.GONE);
                parent.getNemoViewToolbar().setVisibility(View.GONE);
                parent.getBottomNavigationView().setVisibility(View.GONE);
                formView.setVisibility(View.VISIBLE);
                // Each complete read sets a new listener, so the button decodes the buffer of the
                // last read with whatever the four fields hold when it is pressed.
                formButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The native decoder gets the raw buffer and the four texts; its result
                        // string goes to the tag display screen through the parent, which must be
                        // a CloudActivity.
                        String result = decodeTag(tagBuffer,campName.getText().toString(),cityName.getText().toString(),buildingName.getText().toString(),roomName.getText().toString());
                        ((CloudActivity)parent).goToFragment(NVFragment.TAGDISPLAY_FRAG,result);
                    }
                });
            }
        });
    }

    @Override
    public void onTagIOError() {
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                // No dialog yet when the read fails before the tag's size is known
                if (alertDialog != null)
                {
                    alertDialog.dismiss();
                }
                Toast.makeText(getContext(), R.string.tag_error_with_tag_try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onTagLost() {
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                if (alertDialog != null)
                {
                    alertDialog.dismiss();
                }
                Toast.makeText(getContext(), R.string.tag_connection_lost, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Nothing to reload here, because the screen is driven by tag reads.
     */
    @Override
    public void refresh() {

    }

    @Override
    public NVFragment getFragmentType() {
        return NVFragment.TAGREADER_FRAG;
    }

    @Override
    public String getFragmentTag() {
        // The enum constant's name serves as the fragment tag.
        return NVFragment.TAGREADER_FRAG.name();
    }
}
