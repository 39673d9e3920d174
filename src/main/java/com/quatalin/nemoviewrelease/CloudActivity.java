/*
 * Runs the single screen of the app, which swaps fragments in one container, signs in to a cloud
 * account or runs offline, and talks to nearby loggers over Bluetooth LE. Navigation goes through
 * goToFragment, which builds the fragment for an NVFragment type, and then through showFragment,
 * which replaces the container and records the type in the shared BackList that onBackPressed
 * walks back through. Bluetooth replies arrive in commandCallback, which stores each decoded
 * payload in currentNemo and either tells the current fragment or sends the next command in a
 * chain. A Timer set up in onResume syncs the database every DELAY milliseconds and then refreshes
 * the current fragment.
 */
package com.quatalin.nemoviewrelease;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.menu.MenuBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quatalin.bluetoothcom.BTLeManager;
import com.quatalin.bluetoothcom.BTLeManagerCallback;
import com.quatalin.bluetoothcom.deviceType.DeviceTypeName;
import com.quatalin.bluetoothcom.exception.BtAdapterInstanciationException;
import com.quatalin.bluetoothcom.exception.BtLeNotSupportedException;
import com.quatalin.nemoviewrelease.adapter.NavigationDrawerAdapter;
import com.quatalin.nemoviewrelease.bluetooth.BTDowloadCampFrag;
import com.quatalin.nemoviewrelease.bluetooth.BTNemoConnectFrag;
import com.quatalin.nemoviewrelease.bluetooth.BTNemoMonitoringFrag;
import com.quatalin.nemoviewrelease.bluetooth.NVBTCommand;
import com.quatalin.nemoviewrelease.bluetooth.NVBTFragmentInterface;
import com.quatalin.nemoviewrelease.bluetooth.RFDuinoNemoProxy;
import com.quatalin.nemoviewrelease.bluetooth.TioNemoProxy;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.JenneyGeneralConfig;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.LoggerCampInfoList;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.LoggerDataHeader;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.LoggerValuesList;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.LoggerVarTypeList;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.LoggersStatus;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.NemoCache;
import com.quatalin.nemoviewrelease.bluetooth.enums.W_CmId_t;
import com.quatalin.nemoviewrelease.cache.NemoViewCache;
import com.quatalin.nemoviewrelease.customWidget.CustomFontTextView;
import com.quatalin.nemoviewrelease.customWidget.DetailImageView;
import com.quatalin.nemoviewrelease.customWidget.NemoViewToolbar;
import com.quatalin.nemoviewrelease.rfid.TagDisplayFragment;
import com.quatalin.nemoviewrelease.rfid.TagReaderFragment;
import com.quatalin.nemoviewrelease.view.AlertFragment;
import com.quatalin.nemoviewrelease.view.CloudConnectionFormFrag;
import com.quatalin.nemoviewrelease.view.CloudsNemosListFrag;
import com.quatalin.nemoviewrelease.view.DashBoardFrag;
import com.quatalin.nemoviewrelease.view.LegendOptionsFragment;
import com.quatalin.nemoviewrelease.view.LoggerDetailFragment;
import com.quatalin.nemoviewrelease.view.PagerFragment;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the fragment container, as the listener for fragment events, and as the callback target
 * of BTLeManager, so every Bluetooth event and every fragment request passes through this
 * activity.
 */
public class CloudActivity extends AppCompatActivity
        implements NVFragmentListener, NVFragmentContainerInterface, BTLeManagerCallback {

    /**
     * Bundle key that holds the tag of the shown fragment, so that fragment can be found again in
     * the FragmentManager after the activity is recreated.
     */
    public static final String CURRENT_FRAG = "currentFrag";
    /**
     * Bundle key for loggerSerial. onSaveInstanceState writes it, together with CURRENT_FRAG, only
     * when a serial is set.
     */
    public static final String LOGGER_SERIAL = "loggerSerial";
    /**
     * Period of the refresh timer, in milliseconds as Timer expects: 600000 ms gives one sync and
     * refresh every 10 minutes, with the first one 10 minutes after resume.
     */
    public static final int DELAY = 600000;

    /**
     * Request code for the system dialog that asks to enable Bluetooth, started in
     * resumeBTManager.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Request code for the runtime coarse-location permission that requestBTPermissions asks for.
     */
    private static final int PERMISSIONS_REQUEST = 2;

    /**
     * Periodic sync and refresh timer. refreshFragments replaces it on each resume, and onDestroy
     * cancels it.
     */
    private Timer refreshTimer;

    /**
     * Stays null until initBluetooth first runs, and again after destroyBTManager. The resume and
     * pause helpers check for null, so they do nothing before Bluetooth has been chosen.
     */
    private BTLeManager btLeManager;
    /**
     * Set to true on resume and to false on a pause that is not caused by a configuration change.
     */
    private boolean runningThreads = true;

    private Supervisor supervisor;

    /**
     * The fragment shown now. Its type decides where Bluetooth events and navigation go, and it is
     * replaced on every goToFragment.
     */
    private NVFragmentInterface currentFragment;

    private NemoViewToolbar nemoViewToolbar;
    private BottomNavigationView bottomNavigationView;
    private ListView drawerListView;
    private DrawerLayout drawerLayout;
    private CustomFontTextView username, dataname;

    /**
     * Serial of the logger whose detail screens are opened. It is set by the detail click handlers
     * and passed as the "serial" argument to the logger and legend fragments.
     */
    private String loggerSerial;
    /**
     * Last tag serial shown, kept so that returning to the tag screen without an argument reuses
     * it.
     */
    private String tagSerial;

    /**
     * Cache for the logger reached over Bluetooth. scanStarted creates it when it is absent,
     * deviceIsDisconnected clears it, and the command replies fill it.
     */
    private NemoCache currentNemo;

    static {
        //vector drawables compatibility mode
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // Lifecycle method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud);

        // A new Supervisor is built on each create, even when the activity is only being
        // recreated.
        supervisor = new Supervisor();

        Intent monIntent = getIntent();
        String intetToGo = monIntent.getStringExtra("togo");

        // Only a cold start loads assets and opens the database. A start with a "togo" target or a
        // restored state skips this.
        if (intetToGo == null && savedInstanceState == null){
            supervisor.loadAsset(getAssets());

            // The database is named after the last saved account, or "offline" when no account has
            // been stored.
            String dbName = DataBaseList.getInstance(getFilesDir().getAbsolutePath()).getLastAcount() != null ?
                    DataBaseList.getInstance(getFilesDir().getAbsolutePath()).getLastAcount().getDbName() :
                    "offline";
            supervisor.setPAHomePath(getFilesDir().getAbsolutePath());
            supervisor.initDataBase(dbName);

        }
        nemoViewToolbar = (NemoViewToolbar) findViewById(R.id.activity_toolbar);

        setSupportActionBar(nemoViewToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MenuBuilder drawerMenu = new MenuBuilder(this);
        getMenuInflater().inflate(R.menu.menu_drawer, drawerMenu);

        drawerListView = (ListView) findViewById(R.id.activity_left_drawer);
        // The header is added only when the list has none, so the username and database fields are
        // bound only on that path.
        if ( drawerListView.getHeaderViewsCount() == 0 ){
            ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_drawer, drawerListView, false);
            username = (CustomFontTextView) header.findViewById(R.id.drawer_username);
            dataname = (CustomFontTextView) header.findViewById(R.id.drawer_database);
            drawerListView.addHeaderView(header, null, false);
        }
        // With a saved account, the drawer header shows its user and database name.
        if ( DataBaseList.getInstance(this.getFilesDir().getAbsolutePath()).hasAccount()){
            AccountData actualAcount = DataBaseList.getInstance(this.getFilesDir().getAbsolutePath()).getLastAcount();
            username.setText(actualAcount.getUser());
            dataname.setText(actualAcount.getDbName());
        }
        NavigationDrawerAdapter navigationDrawerAdapter = new NavigationDrawerAdapter(drawerMenu);
        drawerListView.setAdapter(navigationDrawerAdapter);

        drawerLayout = (DrawerLayout) findViewById(R.id.activity_drawer_layout);

        drawerListView.setOnItemClickListener(new OnDrawerItemClikListener());

        bottomNavigationView = (BottomNavigationView) findViewById(R.id.activity_botbar);
        bottomNavigationView.setOnNavigationItemSelectedListener(new OnBottomBarNavigationListener());

        // A "togo" extra names an NVFragment constant directly. valueOf throws if the string
        // matches no constant.
        String fragToGo = getIntent().getStringExtra("togo");
        if (fragToGo != null){
            goToFragment(NVFragment.valueOf(fragToGo));
        } else if (savedInstanceState == null) {

            // A fresh start with no stored account goes straight to the connection form. The
            // return skips the automatic login below.
            if (!DataBaseList.getInstance(getFilesDir().getAbsolutePath()).hasAccount()) {

                goToFragment(NVFragment.CLOUD_CONNECTIONFORM_FRAG);
                return;

            }

            AccountData lastAcount = DataBaseList.getInstance(getFilesDir().getAbsolutePath()).getLastAcount();
            // Signs in again with the stored credentials before choosing the first screen. The
            // result code is not checked here.
            supervisor.cloudLogin(lastAcount.getUrl(),
                    lastAcount.getDbName(),
                    lastAcount.getUser(),
                    lastAcount.getPassword(),
                    App.getDeviceUuid(), "4.1.0");

            // The favourites count in this preferences file picks the first screen: any count
            // above 0 opens the dashboard, and 0 or a missing key opens the cloud logger list.
            SharedPreferences sharedPref = getSharedPreferences(
                    "fichierNemosFav", Context.MODE_PRIVATE);

            int nbNemos = sharedPref.getInt("favNb", 0);
            if (nbNemos > 0) {
                goToFragment(NVFragment.DASHBOARD_FRAG);
            } else {
                goToFragment(NVFragment.CLOUD_NEMOSLIST_FRAG);
            }
        } else {
            // Restored path: the serial and the fragment are taken back from the bundle written by
            // onSaveInstanceState, and the fragment is found by its saved tag instead of being
            // rebuilt.
            loggerSerial = savedInstanceState.getString(LOGGER_SERIAL, null);
            if ( currentFragment == null ){
                FragmentManager fragManager = getSupportFragmentManager();
                currentFragment = (NVFragmentInterface) fragManager.findFragmentByTag(savedInstanceState.getString(CURRENT_FRAG));
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A configuration change such as a rotation recreates the activity at once, so the sync
        // and the Bluetooth pause are skipped in that case.
        if (!isChangingConfigurations()) {
            supervisor.dataBaseSync();
            runningThreads = false;
            pauseBTManager();
        }
    }
    @Override
    protected void onResume() {
        // Set before super.onResume so the flag is already true while the resume work runs.
        runningThreads = true;

        super.onResume();

        // Starts a fresh periodic timer each time the activity comes back.
        refreshFragments();

        // Registers the receiver again and restarts scanning, but only if Bluetooth was already
        // set up.
        resumeBTManager();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both the serial and the current fragment tag are saved only when a logger serial exists.
        // currentFragment must then be non-null.
        if ( loggerSerial != null ){
            outState.putString(LOGGER_SERIAL, loggerSerial);
            outState.putString(CURRENT_FRAG, currentFragment.getFragmentTag());
        }
    }

    @Override
    public void onBackPressed(){

        // For example, with the back list [DASHBOARD, LOGGER_FRAG], back removes LOGGER_FRAG and
        // shows DASHBOARD. showFragment then sees that DASHBOARD is already last and does not add
        // it again.
        if (BackList.getInstance().getBackListSize() > 1) {
            BackList.getInstance().removeLastFragToList();
            goToFragment(BackList.getInstance().getLastFrag());
        }
        else{
            // With one entry or none left, back closes this activity and every activity below it
            // in the task.
            finishAffinity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops the timer thread so it no longer refreshes a destroyed screen. purge
        // drops the cancelled tasks.
        if (refreshTimer != null){
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        // Monitoring data is erased and the database synced one last time before the Bluetooth
        // service is unbound.
        supervisor.eraseMonitoring();
        supervisor.dataBaseSync();
        destroyBTManager();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    public void setCurrentFragment(NVFragmentInterface currentFragment) {
        this.currentFragment = currentFragment;
    }

    // Listener implementation
    @Override
    public void onLogginClick(final String url, final String db, final String username, final String password) {
        // The fragment container is hidden behind the spinner while the login runs off the UI
        // thread.
        final ProgressBar spinner = (ProgressBar)findViewById(R.id.progressBar);
        final FrameLayout currentFragView = (FrameLayout)findViewById(R.id.cloud_fragment_container);

        currentFragView.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.VISIBLE);

        // The network login runs on its own thread. The drawer and toast changes are posted back
        // through runOnUiThread.
        Thread t = new Thread() {
            @Override
            public void run() {
                final int code = supervisor.cloudLogin(url, db, username, password, App.getDeviceUuid(), "4.1.0");

                // Only code 201 counts as success. Code 404 shows the incorrect-login message, and
                // any other code shows a generic error.
                if (code == 201) {

                    // The cache is reset for the new account before the logger list is shown.
                    NemoViewCache.getInstance().changeAccount();

                    goToFragment(NVFragment.CLOUD_NEMOSLIST_FRAG);
                    AccountData account = new AccountData(url, username, db, password);

                    // The credentials are added to the stored account list, which onCreate reads
                    // on the next start.
                    DataBaseList.getInstance(getFilesDir().getAbsolutePath()).addAccount(account);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            MenuBuilder drawerMenu = new MenuBuilder(CloudActivity.this);
                            getMenuInflater().inflate(R.menu.menu_drawer, drawerMenu);
                            NavigationDrawerAdapter navigationDrawerAdapter = new NavigationDrawerAdapter(drawerMenu);
                            drawerListView.setAdapter(navigationDrawerAdapter);
                            // The header shows element 0 as the user and element 2 as the
                            // database. The update happens only when getLastUser returns a
                            // non-empty array.
                            String[] user = supervisor.getLastUser();

                            if (user != null && user.length > 0) {
                                CloudActivity.this.username.setText(user[0]);
                                CloudActivity.this.dataname.setText(user[2]);
                                Toast.makeText(getBaseContext(), R.string.act_ca_bienvenue, Toast.LENGTH_SHORT).show();
                            }
                            drawerListView.invalidate();
                        }
                    });

                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the form becomes visible again and the spinner is hidden,
                            // so the user can retry.
                            currentFragView.setVisibility(View.VISIBLE);
                            spinner.setVisibility(View.INVISIBLE);
                            if (code == 404) {
                                Toast.makeText(getBaseContext(), R.string.erreur_login_incorrect, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getBaseContext(), R.string.error_problem_came_up, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }

            }
        };

        t.start();

    }

    @Override
    public void onOfflineClick() {
        // Offline mode skips login, shows the dashboard, resets the cache, and swaps the drawer
        // for the offline menu.
        supervisor.setOfflineMode();
        goToFragment(NVFragment.DASHBOARD_FRAG);
        NemoViewCache.getInstance().changeAccount();
        dataname.setText(R.string.offline);
        MenuBuilder drawerMenu = new MenuBuilder(this);
        getMenuInflater().inflate(R.menu.menu_drawer_offline, drawerMenu);
        NavigationDrawerAdapter navigationDrawerAdapter = new NavigationDrawerAdapter(drawerMenu);
        drawerListView.setAdapter(navigationDrawerAdapter);
        drawerListView.invalidate();
        Toast.makeText(getBaseContext(), R.string.act_ca_bienvenue, Toast.LENGTH_SHORT).show();
    }

    // Button click listener
    public void onLoggerDetailClick(View v){
        DetailImageView detailImageView = (DetailImageView) v;

        // The clicked view carries the logger serial. That serial is stored so goToFragment can
        // pass it to the pager fragment.
        loggerSerial = detailImageView.getLoggerSerial();
        // Marks the cached device as showing cloud details rather than local ones. This expects
        // the serial to be present in the cache.
        NemoViewCache.getInstance().getDevice(loggerSerial).setLocalDetails(false);
        goToFragment(NVFragment.LOGGER_FRAG);
    }

    public void onLoggerLocalDetailClick(View v){
        // Loads the locally stored details for this serial before the logger screen opens.
        Repository.getInstance().loadLocalDetails(((DetailImageView)v).getLoggerSerial());

        loggerSerial = (((DetailImageView)v).getLoggerSerial());
        goToFragment(NVFragment.LOGGER_FRAG);
    }

    /**
     * Builds a new fragment for the requested type, passes in the serial, position or tag it
     * needs, and shows it. object is the pager position for the legend screen and the tag serial
     * for the tag screen, and null otherwise. The old type is captured first so showFragment can
     * tell whether the type changed.
     */
    public void goToFragment(NVFragment fragmentType, Object object){
        //Crée le fragment correspondant
        NVFragment oldFrag = currentFragment != null ? currentFragment.getFragmentType() : null;
        switch (fragmentType){
            case CLOUD_NEMOSLIST_FRAG :
                currentFragment = new CloudsNemosListFrag();
                break;
            case LOGGER_FRAG :
                currentFragment = new PagerFragment();

                // Without a serial the pager fragment is created with no arguments.
                if (loggerSerial != null){

                    Bundle args = new Bundle();
                    args.putString("serial", loggerSerial);
                    ((PagerFragment) currentFragment).setArguments(args);
                }
                break;

            case LOGGER_DISPLAYCONFIG_FRAG:
                currentFragment = new LegendOptionsFragment();
                if (loggerSerial != null){
                    Bundle args = new Bundle();
                    args.putString("serial", loggerSerial);
                    // Back comes without a pager position: the fragment then reads position 0.
                    if (object != null)
                        args.putInt("position", (Integer)object);
                    ((LegendOptionsFragment) currentFragment).setArguments(args);
                }
                break;
            case DASHBOARD_FRAG :
                currentFragment = new DashBoardFrag();
                break;
            case NEMOCONNECT_FRAG:
                // Both Bluetooth screens make sure the manager exists and is scanning before they
                // are shown.
                initBluetooth();
                currentFragment = new BTNemoConnectFrag();
                break;
            case TAGREADER_FRAG:
                currentFragment = new TagReaderFragment();
                break;
            case TAGDISPLAY_FRAG:
                currentFragment = new TagDisplayFragment();
                // Back comes without a serial: the last tag's then
                tagSerial = object != null ? (String) object : tagSerial;
                // With neither a new serial nor a previous one, the tag screen is created with no
                // arguments.
                if (tagSerial != null){
                    Bundle args = new Bundle();
                    args.putString("serial", tagSerial);
                    ((TagDisplayFragment) currentFragment).setArguments(args);
                }
                break;
            case NEMOMONITORING_FRAGMENT:
                initBluetooth();
                currentFragment = new BTNemoMonitoringFrag();
                ((BTNemoMonitoringFrag)currentFragment).setCurrentNemo(currentNemo);
                break;
            case DOWNLOAD_FRAGMENT:
                // The download and monitoring screens get the current cache object itself, which
                // can be null after a disconnect.
                currentFragment = new BTDowloadCampFrag();
                ((BTDowloadCampFrag)currentFragment).setCurrentNemo(currentNemo);
                break;
            case ALERT_FRAG:
                currentFragment = new AlertFragment();
                break;
            default:
                // Any type without its own case falls back to the connection form, which receives
                // the launching intent's extras.
                currentFragment = new CloudConnectionFormFrag();
                ((CloudConnectionFormFrag)currentFragment).setArguments(getIntent().getExtras());
        }

        //fait afficher le fragment correspondant
        showFragment(oldFrag);
    }

    @Override
    public void goToFragment(NVFragment fragmentType){
        goToFragment(fragmentType, null);
    }

    /**
     * Rebuilds the logger detail screen in one display mode. It handles only LOGGER_FRAG, and any
     * other type leaves the current fragment unchanged. The mode passed to the fragment is the
     * inverse of isChartMode.
     */
    public void goToRefreshFragment(NVFragment fragmentType, boolean isChartMode){
        NVFragment oldFrag = currentFragment != null ? currentFragment.getFragmentType() : null;
        switch (fragmentType){
            case LOGGER_FRAG:
                currentFragment = new LoggerDetailFragment();
                ((LoggerDetailFragment)currentFragment).setChartMode(!isChartMode);
                // The fragment is shown even when no serial is set; in that case it simply gets no
                // arguments.
                if (loggerSerial != null){

                    Bundle args = new Bundle();
                    args.putString("serial", loggerSerial);
                    ((LoggerDetailFragment) currentFragment).setArguments(args);
                }
                showFragment(oldFrag);
                break;

            default:
        }
    }

    /**
     * Places currentFragment in the container under its own tag, which is the tag that
     * onSaveInstanceState saves and onCreate looks up.
     */
    private void showFragment(NVFragment oldFrag){
        if (currentFragment != null){
            try{

                FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();

                fragTrans.replace(R.id.cloud_fragment_container, (Fragment) currentFragment, currentFragment.getFragmentTag());

                // The type is added to the back list only when it differs from the previous screen
                // and from the last entry, and is not null. Reopening the same screen or going
                // back therefore never adds duplicate entries.
                if ( oldFrag != currentFragment.getFragmentType() && currentFragment.getFragmentType() != BackList.getInstance().getLastFrag() && currentFragment.getFragmentType() != null) {
                    BackList.getInstance().addFragToList(currentFragment.getFragmentType());
                }

                // Committing while allowing state loss lets the swap happen even after the state
                // has been saved, for example from the login thread or from Bluetooth callbacks.
                fragTrans.commitAllowingStateLoss();
            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }



    /**
     * Schedules the periodic sync and refresh. The task runs on the Timer thread, not the UI
     * thread.
     */
    private void refreshFragments(){
        // A previous timer from an earlier resume must not keep running
        if (refreshTimer != null){
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The store is brought up to date from the cloud (nothing happens offline) before
                // the screen reloads from it.
                supervisor.dataBaseSync();
                if ( currentFragment != null ) {
                    currentFragment.refresh();
                }
            }
        };
        // The first run happens one full DELAY after resume, not immediately.
        refreshTimer.scheduleAtFixedRate(timerTask, DELAY, DELAY);
    }

    // BLUETOOTH
    public void initBluetooth(){
        // The manager and its setup are created only on the first call. Later calls only resume
        // scanning.
        if (btLeManager == null) {
            btLeManager = BTLeManager.getInstance();
            try {
                // If BLE is not supported or the adapter cannot be created, the stack trace is
                // printed and the method carries on with the same manager.
                btLeManager.btManagerInit(getApplicationContext());
            } catch (BtLeNotSupportedException e) {
                e.printStackTrace();
            } catch (BtAdapterInstanciationException e) {
                e.printStackTrace();
            }
            // Loads assets and clears old monitoring data each time the manager is first created.
            supervisor.loadAsset(getAssets());
            supervisor.eraseMonitoring();

            // From Android M on, BLE scan results need location permission, so it is requested
            // here if it has not been granted.
            requestBTPermissions();
        }
        // Runs on every call, so opening the connect screen again restarts scanning.
        resumeBTManager();
    }

    /**
     * Permissions
     */
    protected void requestBTPermissions(){
        // Before Android M, permissions are granted at install, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSIONS_REQUEST);
        }
    }

    protected void resumeBTManager(){
        if (btLeManager != null){
            // The receiver is registered on each resume, and pauseBTManager unregisters it, so the
            // two must stay paired.
            btLeManager.registerBtReceiver(this);
            // Ensures Bluetooth is enabled on the device
            // If Bluetooth is not currently enabled,
            // fire an intent to display a dialog asking the user to grant permission to enable it.
            if (!btLeManager.isBtEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }

            // Sets this activity again as the target for manager events, then scans only if no
            // device is linked.
            btLeManager.setBtLeManagerCallback(this);
            if (! btLeManager.hasDeviceConnected())
                btLeManager.scanLeDevice(true);
        }
    }

    /**
     * Stops Bluetooth events and scanning while the activity is in the background. The connection
     * itself is left alone.
     */
    public void pauseBTManager(){
        if (btLeManager != null){

            btLeManager.unregisterBtReceiver(this);
            // Stopping the scan fires scanStopped. Its delayed task restarts scanning only if the
            // connect screen is current and nothing is connected.
            btLeManager.scanLeDevice(false);
        }
    }

    /**
     * Unbinds the BLE service and drops the reference, so a later initBluetooth builds and
     * initializes the manager again.
     */
    public void destroyBTManager(){
        if (btLeManager != null){
            btLeManager.unbindBleService(this);
            btLeManager = null;
        }
    }


    // CALLBACKS BLUETOOTH
    @Override
    public void deviceDetected(BluetoothDevice device) {
        if (device != null) {
            String name = device.getName();
            // Only devices whose names start with these prefixes are listed, and only while the
            // connect screen is shown.
            if (name != null && (name.startsWith("NEMo") || name.startsWith("RE866") ) ) {
                // Adds the device to the ListView
                switch (currentFragment.getFragmentType()){
                    case NEMOCONNECT_FRAG:
                        ((BTNemoConnectFrag)currentFragment).addNemoToList(device);
                        break;
                }
            }


        }
    }

    @Override
    public void scanStarted() {
        // The cache is created when a scan starts and is kept if it already exists.
        // onListFragmentInteraction needs it to be non-null before it connects.
        if (currentNemo == null){
            currentNemo = new NemoCache();
        }
    }

    @Override
    public void scanStopped() {

        // A new Timer is built per stop. It cancels itself inside its task, so its thread ends
        // after one run.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
               // This runs 100 ms after each scan stop. It restarts scanning only while the
               // connect screen is current and nothing is connected, so that screen keeps scanning
               // continuously. Each call creates its own Timer, whose thread ends after this run.
               if (currentFragment instanceof BTNemoConnectFrag && ! btLeManager.hasDeviceConnected()){
                   btLeManager.scanLeDevice(true);
               }
               timer.cancel();
            }
        };
        // The recheck waits 100 ms after the scan stops.
        timer.schedule(timerTask, 100);
    }

    @Override
    public void dataAvailable(String s) {

    }

    @Override
    public void dataSent(String s) {

    }

    @Override
    public void deviceError(int error) {
        // The error code is turned into a command id and sent only to Bluetooth-aware fragments.
        if (currentFragment instanceof  NVBTFragmentInterface){
            ((NVBTFragmentInterface)currentFragment).updateError(W_CmId_t.getCmdId(error));
        }
    }

    @Override
    public void deviceDiscoveredServices(List<BluetoothGattService> gattServices) {

    }

    @Override
    public void deviceIsConnected() {
        // Sets the proxy that matches the connected hardware type. Any other type leaves the proxy
        // unchanged.
        DeviceTypeName deviceTypeName = btLeManager.getDeviceTypeName();
        if (deviceTypeName == DeviceTypeName.RFDUINO){
            btLeManager.setBTDeviceProxy(RFDuinoNemoProxy.getInstance(btLeManager));
        }else if (deviceTypeName == DeviceTypeName.TIO ){
            btLeManager.setBTDeviceProxy(TioNemoProxy.getInstance(btLeManager));
        }

        // Calling scanStopped here schedules the delayed check, which finds a connected device and
        // does not restart scanning.
        scanStopped();
        // A successful connection from the connect screen moves on to monitoring. From any other
        // screen, the user stays where they are.
        if (currentFragment.getFragmentType() == NVFragment.NEMOCONNECT_FRAG)
            goToFragment(NVFragment.NEMOMONITORING_FRAGMENT);

        nemoViewToolbar.setImage(R.mipmap.ic_bluetooth_searching);
    }

    @Override
    public void deviceIsDisconnected() {
        nemoViewToolbar.setTitle(R.string.app_name);
        nemoViewToolbar.setImage(R.mipmap.ic_bluetooth_disconnected);

        // The disconnected logger's data is dropped. The next scanStarted creates an empty cache.
        currentNemo = null;
        // Scanning is restarted only if it is not already running, so a second scan request is not
        // sent.
        if (!btLeManager.isScanning())
            btLeManager.scanLeDevice(true);

        Toast.makeText(this,
                R.string.connection_lost,
                Toast.LENGTH_SHORT).show();
        // Going to the connect screen also runs initBluetooth, which resumes the existing manager.
        goToFragment(NVFragment.NEMOCONNECT_FRAG);
    }

    private class OnDrawerItemClikListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The login state is read once per click and decides which screens the drawer items
            // open.
            boolean logged = supervisor.hasUserRegistered();

            switch (position){
                // Case 0 has no break. After the toast for users who are not logged in, it falls
                // through into case 1 and opens the dashboard for everyone.
                case 0:
                    if ( !logged )
                        Toast.makeText(getBaseContext(), R.string.please_login_first, Toast.LENGTH_SHORT).show();

                // Drawer positions count the list header, so these numbers are list positions
                // rather than menu item indexes.
                case 1:
                    goToFragment(NVFragment.DASHBOARD_FRAG);
                    break;
                case 2:
                    if ( logged )
                        goToFragment(NVFragment.CLOUD_NEMOSLIST_FRAG);
                    else
                        goToFragment(NVFragment.CLOUD_CONNECTIONFORM_FRAG);
                    break;
                case 3:
                    // When the user is not logged in, position 3 only closes the drawer.
                    if ( logged )
                        goToFragment(NVFragment.ALERT_FRAG);
                    break;
                // Any position beyond 3 opens the connection form.
                default:
                    goToFragment(NVFragment.CLOUD_CONNECTIONFORM_FRAG);
            }

            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    private class OnBottomBarNavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener{

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Handles both the main bottom bar items and the logger detail menu items that the
            // pager screen puts in the same bar.
            switch (item.getItemId()){

                case R.id.mbb_action_dashboard:
                    goToFragment(NVFragment.DASHBOARD_FRAG);
                    break;
                // This item opens the side drawer instead of changing the screen.
                case R.id.mbb_action_drawer:
                    drawerLayout.openDrawer(Gravity.START);
                    break;
                case R.id.mbb_action_connexion:
                    // The connection item opens a popup to pick cloud, Bluetooth or RFID mode.
                    // OnSelectModeListener handles the choice.
                    PopupMenu popup = new PopupMenu(CloudActivity.this, bottomNavigationView, Gravity.END);
                    popup.setOnMenuItemClickListener(new OnSelectModeListener());
                    popup.inflate(R.menu.menu_selectmode);
                    popup.show();
                    break;

                // Menu LoggerDetailFrag
                case R.id.mbld_action_table:
                    ((PagerFragment)currentFragment).setChartMode(!((PagerFragment)currentFragment).isChartMode());
                    break;
                case R.id.mbld_action_displayconfig:
                    // These two cases cast currentFragment to PagerFragment, so they expect the
                    // logger pager to be the current screen. The pager position is passed on to
                    // the legend screen.
                    int position = ((PagerFragment)currentFragment).getPagerPosition();
                    goToFragment(NVFragment.LOGGER_DISPLAYCONFIG_FRAG, position);
                    break;
                case R.id.mbld_action_displayconfirm:
                    goToFragment(NVFragment.LOGGER_FRAG);
                    break;

                default:
                    goToFragment(NVFragment.CLOUD_CONNECTIONFORM_FRAG);

            }
            // Returning false leaves the tapped item unselected in the bottom bar.
            return false;
        }
    }

    private class OnSelectModeListener implements PopupMenu.OnMenuItemClickListener{

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()){
                case R.id.msm_action_cloud:
                    goToFragment(NVFragment.CLOUD_CONNECTIONFORM_FRAG);
                    break;
                // goToFragment already calls initBluetooth for this screen. The second call finds
                // the manager set up and only resumes it again.
                case R.id.msm_action_bt:
                    goToFragment(NVFragment.NEMOCONNECT_FRAG);
                    initBluetooth();

                    break;
                case R.id.msm_action_rfid:
                    goToFragment(NVFragment.TAGREADER_FRAG);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    @Override
    public NemoViewToolbar getNemoViewToolbar(){
        return nemoViewToolbar;
    }

    @Override
    public BottomNavigationView getBottomNavigationView() {
        return bottomNavigationView;
    }


    @Override
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public void onListFragmentInteraction(BluetoothDevice connectedDevice) {
        // A connection is made only when scanStarted has created the cache and a device was
        // picked.
        if (currentNemo != null && connectedDevice != null) {

            // Si on change de nemo (et qu'on se reco sur un nemo déjà enregistré) il faut clearer le currentNemo
            if ((currentNemo.getBtAddress() != null && ! currentNemo.getBtAddress().equals(connectedDevice.getAddress())))
                currentNemo.reinit();

            // A cache kept from a different address is reinitialized first, so data from the
            // previous logger does not mix with the new one. Then the new address is recorded.
            currentNemo.setBtAddress(connectedDevice.getAddress());

            // The connection result comes back later through deviceIsConnected or
            // deviceIsDisconnected.
            btLeManager.connectToDevice(connectedDevice, getApplicationContext());
        }
    }

    @Override
    public void onLoggerListItemClick(Object o) {

    }

    @Override
    public void askForCommand(W_CmId_t commandId) {
        // The enum is turned into its numeric id and sent. The reply arrives through
        // commandCallback.
        NVBTCommand cmdObject = new NVBTCommand(W_CmId_t.getCmdIdInt(commandId));
        btLeManager.send(cmdObject);
    }

    @Override
    public void askForCommandWithArguments(W_CmId_t commandId, Object args) {
        // Arguments go with the command id. For example, the parameter chain sends the variable
        // count as a String and the calibration index as an int.
        NVBTCommand cmdObject = new NVBTCommand(W_CmId_t.getCmdIdInt(commandId), args);

        btLeManager.send(cmdObject);
    }

    @Override
    public void commandCallback(int cmdIdInt, Object o) {

        // A non-null payload is routed by command id to a handler that stores it or sends the next
        // command. A null payload is acted on only for NV_COMMANDLOST.
        if (o != null){

            W_CmId_t cmdId = W_CmId_t.getCmdId(cmdIdInt);

            switch (cmdId){

                case ETH_COMM_CMD_GET_STATUS:
                    statusReturn(o);
                    break;
                case ETH_COMM_CMD_READ_PARAM:
                    paramReturn(o);
                    break;
                case NV_CMD_READ_PARAM_VARTYPE:
                    varTypeReturn(o);
                    break;
                case NV_CMD_READ_PARAM_CALIB:
                    calibReturn(o);
                    break;
                case ETH_COMM_CMD_GET_VALUES:
                    valuesReturn(o);
                    break;
                case ETH_COMM_CMD_GET_VALUE:
                    valueReturn(o);
                    break;
                case ETH_COMM_CMD_GET_DATA_HEADER:
                    dataHeaderReturn(o);
                    break;
                case NV_CMD_READ_DATA_PAGENUM:
                    readDataReturn(o);
                    break;
                case NV_CMD_READ_DATA_BLOCK:
                    // The block reply is a long array with the type at index 1 and a size at index
                    // 2. For example, {x, 3, 130} stores a next block of type 3 and size 128,
                    // since 2 is subtracted from the size.
                    currentNemo.setNextBlockSize(((long[])o)[2] - 2);
                    currentNemo.setNextBlockType((int) ((long[]) o)[1]);
                    long[] tab = (long[])o;
                    readDataReturn(o);
                    Log.e("Command " + cmdIdInt, "Reponse : " + tab[0] + " " + tab[1] + " " + tab[2]);
                    break;
                case NV_CMD_READ_DATA_START_CAMP:
                    readDataReturn(o);
                    break;
                case NV_CMD_READ_DATA_VARTYPE_LIST:
                    readDataReturn(o);
                    break;
                case NV_CMD_READ_DATA_CALIB:
                    readDataReturn(o);
                    break;
                case NV_CMD_READ_DATA_MEASURE:
                    readDataReturn(o);
                    break;
                case NV_CMD_READ_DATA_ENDCAMP:
                    readDataReturn(o);
                    break;
                case ETH_COMM_CMD_READ_DATA :
                    readDataReturn(o);
                    break;
                case ETH_COMM_CMD_GET_CAMP_INFO:
                    campInfoReturn(o);
                    break;
                default:
                    break;
            }

            // Every non-null reply is logged at error level with its command id and payload text.
            Log.e("Command " + cmdIdInt, "Reponse : " + o.toString());

        } else if (W_CmId_t.getCmdId(cmdIdInt) == W_CmId_t.NV_COMMANDLOST) {
            // A lost command is reported to the Bluetooth fragment, so it can react without any
            // payload.
            if (currentFragment instanceof NVBTFragmentInterface)
                ((NVBTFragmentInterface)currentFragment).update(W_CmId_t.NV_COMMANDLOST);
        }
    }

    public void statusReturn(Object o){

        // The status is stored on the cache before the fragment is told, so the fragment reads the
        // new value.
        currentNemo.setStatus((LoggersStatus) o);
        if (currentFragment instanceof NVBTFragmentInterface){
            ((NVBTFragmentInterface)currentFragment).update(W_CmId_t.ETH_COMM_CMD_GET_STATUS);
        }

    }

    public void paramReturn(Object o){

        // A parameter reply starts a chain: read the variable types, then one calibration read per
        // variable, then the values.
        currentNemo.setGeneralConfig((JenneyGeneralConfig)o);

        //on doit lire autant de types et calib qu'il y a de variables à logger
        int nbVar = ((JenneyGeneralConfig)o).getVarNum();

        // The variable count is sent as text. For example, a configuration with 3 variables asks
        // for the types with the argument "3".
        askForCommandWithArguments(W_CmId_t.NV_CMD_READ_PARAM_VARTYPE, String.valueOf(nbVar));
    }

    public void varTypeReturn(Object o){

        currentNemo.setLoggerVarTypeList((LoggerVarTypeList)o);
        // Calibration reads start at index 0. Their replies go to calibReturn.
        askForCommandWithArguments(W_CmId_t.NV_CMD_READ_PARAM_CALIB, 0);
    }

    /**
     * Each calibration reply carries an integer. While it is below the variable count, another
     * read is sent with that integer. For example, with 3 variables, replies of 1 and 2 each
     * trigger a read, and a reply of 3 ends the loop with a request for the values.
     */
    private void calibReturn(Object o){

        int n = (Integer) o;

        //la valeur 0 commence la recursivité
        if (n < currentNemo.getGeneralConfig().getVarNum())
            askForCommandWithArguments(W_CmId_t.NV_CMD_READ_PARAM_CALIB, n );
        else
            askForCommand(W_CmId_t.ETH_COMM_CMD_GET_VALUES);
    }

    public void valuesReturn(Object o){


        LoggerValuesList loggerValuesList = (LoggerValuesList)o;
        // A last measure time of 0 means no usable values yet, so the same request is sent again
        // until a non-zero time arrives.
        if (loggerValuesList.getLastMeasureTime() != 0){
            currentNemo.setLoggerValuesList(loggerValuesList);

            if (currentFragment instanceof NVBTFragmentInterface){
                ((NVBTFragmentInterface)currentFragment).update(W_CmId_t.ETH_COMM_CMD_GET_VALUES);
            }
        } else
            askForCommand(W_CmId_t.ETH_COMM_CMD_GET_VALUES);
    }

    public void valueReturn(Object o){
        // Adds the single new reading to the list that valuesReturn stored, which must already
        // exist on the cache.
        currentNemo.getLoggerValuesList().addLastValueToList((double[])o);
        if (currentFragment instanceof NVBTFragmentInterface){
            ((NVBTFragmentInterface)currentFragment).updateWithValues(W_CmId_t.ETH_COMM_CMD_GET_VALUE, o);
        }
    }

    public void dataHeaderReturn(Object o){

        // The data header is stored and then announced to Bluetooth fragments under
        // GET_DATA_HEADER.
        currentNemo.setLoggerDataHeader((LoggerDataHeader)o);
        if (currentFragment instanceof NVBTFragmentInterface){
            ((NVBTFragmentInterface)currentFragment).update(W_CmId_t.ETH_COMM_CMD_GET_DATA_HEADER);
        }
    }

    /**
     * Every read-data reply, whatever its command, is sent to the fragment under the single id
     * ETH_COMM_CMD_READ_DATA with its raw payload.
     */
    public void readDataReturn(Object o){
        // A Long payload (the bytes read) moves the memory address; the other read replies carry a
        // long array and leave it.
        if (o instanceof Long)
            currentNemo.changeMemoryAddress((Long)o);
        if (currentFragment instanceof NVBTFragmentInterface){
            ((NVBTFragmentInterface)currentFragment).updateWithValues(W_CmId_t.ETH_COMM_CMD_READ_DATA, o);
        }
    }

    /**
     * Stores the campaign list and passes the payload itself to the fragment.
     */
    private void campInfoReturn(Object o){
        currentNemo.setLoggerCampInfoList((LoggerCampInfoList)o);

        if (currentFragment instanceof NVBTFragmentInterface){
            ((NVBTFragmentInterface)currentFragment).updateWithValues(W_CmId_t.ETH_COMM_CMD_GET_CAMP_INFO, o);
        }

    }

    /**
     * Exposes the shown fragment. It can be null before the first navigation.
     */
    public NVFragmentInterface getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Returns the Bluetooth cache. It is null before the first scan and after a disconnect.
     */
    @Override
    public NemoCache getCurrentNemo() {
        return currentNemo;
    }
}
