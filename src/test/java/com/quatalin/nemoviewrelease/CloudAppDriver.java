package com.quatalin.nemoviewrelease;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.cache.NemoViewCache;
import com.quatalin.nemoviewrelease.customWidget.customSpinner.CustomSpinner;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.quatalin.standin.CloudServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives CloudActivity the way a user does (form fields, buttons, drawer, bottom bar, popup, Back) and reads what
 * the screen shows. The cloud is the stand-in CloudServer on localhost, with the sample account demo/demo/demo and
 * the account "labo" below. As a rule it gives each test a new process (see newProcess) and leaves none behind.
 */
class CloudAppDriver extends ExternalResource {

    static final String URL = "http://localhost:" + CloudServer.PORT;
    static final String DB = "labo";
    static final String USER = "alice";
    static final String PASSWORD = "alice-pw";
    static final String OTHER_USER = "bob";
    static final String OTHER_PASSWORD = "bob-pw";
    /** The loggers of "labo" in the order the list shows them: the one measured within 3 h first, then by name. */
    static final String[] LABO_LOGGERS_SORTED = {"Charlie", "Alpha", "Bravo"};

    /** The cloud stand-in of the running test class, for the tests that change or read what the cloud holds. */
    static CloudServer server;

    /** The cloud stand-in with the test accounts, started before a test class and stopped after it. */
    static ExternalResource cloud() {
        return new ExternalResource() {
            @Override
            protected void before() {
                server = startCloud();
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    private static CloudServer startCloud() {
        long now = System.currentTimeMillis() / 1000;
        CloudServer server = new CloudServer(CloudServer.PORT);
        server.loadSample();
        server.addAccount(DB, USER, PASSWORD);
        server.addAccount(DB, OTHER_USER, OTHER_PASSWORD);
        server.addLogger(DB, "NEMo-0002", "Bravo", 45.76, 4.83);
        server.addLogger(DB, "NEMo-0001", "Alpha", 48.85, 2.35);
        server.addLogger(DB, "NEMo-0003", "Charlie", 43.30, 5.37);
        server.addMeasureSet(DB, "NEMo-0002", "Hiver", "Lyon", "Mairie", "Salle 1", USER, now - 30 * 86400, now - 20 * 86400);
        server.addMeasureSet(DB, "NEMo-0003", "Hiver", "Marseille", "Ecole", "Classe 2", USER, now - 86400, now - 600);
        server.start();
        return server;
    }

    /**
     * What a new process (a restart, or a fresh install when the data dir is new) starts without: Robolectric keeps
     * static fields between tests, so the app's singletons are emptied here. NemoViewCache through the app's own
     * changeAccount; DataBaseList and BackList have no such way, so their instance field is cleared by reflection
     * (DataBaseList then loads the saved file again, as at a process start).
     */
    static void newProcess() {
        NemoViewCache.getInstance().changeAccount();
        clearStatic(DataBaseList.class, "ourInstance");
        clearStatic(BackList.class, "instance");
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private ActivityController<CloudActivity> controller;

    @Override
    protected void before() {
        newProcess();
    }

    /** The app is closed first, so that no screen of this test takes the next test's loads. */
    @Override
    protected void after() {
        if (controller != null && !controller.get().isDestroyed())
            quit();
        newProcess();
    }

    /** Launches CloudActivity as the launcher does (App is already created by Robolectric). */
    CloudActivity launch() {
        controller = Robolectric.buildActivity(CloudActivity.class).setup();
        idle();
        return activity();
    }

    /** Closes the app and starts it again in a new process: files and preferences stay. */
    CloudActivity restart() {
        controller.pause().stop().destroy();
        newProcess();
        return launch();
    }

    /** Android makes the activity again from its saved state, as on a turn of the phone: its fragments are restored. */
    void recreate() {
        controller.recreate();
        idle();
    }

    /** The user goes to another app and comes back (the activity is stopped, then started and resumed again). */
    void leaveAndReturn() {
        controller.pause().stop();
        idle();
        controller.restart().resume();
        idle();
    }

    CloudActivity activity() {
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits until the repository's threads run no load, then hands the screens what the loads posted. */
    static void loadsLanded() {
        try {
            Field field = Repository.class.getDeclaredField("executor");
            field.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(Repository.getInstance());
            waitUntil("the loads", () -> executor.getActiveCount() == 0);
            idle();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; login and list loading run on worker threads. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    Fragment screen() {
        return activity().getSupportFragmentManager().findFragmentById(R.id.cloud_fragment_container);
    }

    boolean shows(Class<? extends Fragment> type) {
        Fragment f = screen();
        return type.isInstance(f) && f.getView() != null
                && activity().findViewById(R.id.cloud_fragment_container).getVisibility() == View.VISIBLE;
    }

    void waitForScreen(Class<? extends Fragment> type) {
        waitUntil(type.getSimpleName(), () -> shows(type));
    }

    <T extends View> T view(int id) {
        return activity().findViewById(id);
    }

    // ---- login form ----

    /**
     * Enters a value into a field of the form: picks it when the field offers it as a saved entry, otherwise picks
     * "new" (when the field offers saved entries) and types it into the text box that appears.
     */
    void type(int customSpinnerId, String text) {
        CustomSpinner field = view(customSpinnerId);
        if (field.isSpinnerMode()) {
            Spinner spinner = field.findViewById(R.id.csl_spinner);
            int position = spinner.getAdapter().getCount() - 1;
            for (int i = 0; i < spinner.getAdapter().getCount(); i++)
                if (text.equals(spinner.getAdapter().getItem(i)))
                    position = i;
            spinner.setSelection(position);
            idle();
            if (position < spinner.getAdapter().getCount() - 1)
                return;
            assertFalse("\"new\" gives no text box", field.isSpinnerMode());
        }
        ((EditText) field.findViewById(R.id.csl_edittext)).setText(text);
    }

    void fillForm(String db, String user, String password) {
        type(R.id.ffcc_et_compte, db);
        type(R.id.ffcc_et_utilisateur, user);
        ((EditText) view(R.id.ffcc_et_mdp)).setText(password);
    }

    void clickConnect() {
        view(R.id.ffcc_btn_seConnecter).performClick();
    }

    /** Logs in through the form shown on screen and waits for the logger list with its rows. */
    void login(String db, String user, String password, int loggers) {
        fillForm(db, user, password);
        clickConnect();
        waitForList(loggers);
    }

    void waitForList(int loggers) {
        waitForScreen(com.quatalin.nemoviewrelease.view.CloudsNemosListFrag.class);
        waitUntil(loggers + " logger rows", () -> loggerNames(R.id.fcnl_nemos_list).size() == loggers);
    }

    // ---- lists ----

    /** Names on the logger header rows shown by a list, top to bottom. */
    List<String> loggerNames(int recyclerId) {
        RecyclerView list = view(recyclerId);
        List<String> names = new ArrayList<>();
        if (list == null || !list.isShown())
            return names;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_nom_nemo);
            if (name != null)
                names.add(name.getText().toString());
        }
        return names;
    }

    View loggerRow(int recyclerId, String name) {
        RecyclerView list = view(recyclerId);
        loggerNames(recyclerId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_nom_nemo);
            if (text != null && name.equals(text.getText().toString()))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    // ---- navigation ----

    ListView drawer() {
        return view(R.id.activity_left_drawer);
    }

    String drawerHeaderText(int id) {
        ListView drawer = drawer();
        View header = drawer.getAdapter().getView(0, null, drawer);
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    /** Titles of the drawer's menu rows (the header row excluded). */
    List<String> drawerItems() {
        ListView drawer = drawer();
        List<String> titles = new ArrayList<>();
        for (int i = drawer.getHeaderViewsCount(); i < drawer.getAdapter().getCount(); i++)
            titles.add(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.id_tv_menu)).getText().toString());
        return titles;
    }

    /** Taps drawer row `position` as the list view counts it (0 is the header). */
    void clickDrawer(int position) {
        ListView drawer = drawer();
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, drawer.getAdapter().getItemId(position));
        idle();
    }

    void clickBottomBar(int itemId) {
        BottomNavigationView bar = view(R.id.activity_botbar);
        bar.setSelectedItemId(itemId);
        idle();
    }

    /** Bottom bar "connection", then the select-mode popup's item. */
    void selectMode(int itemId) {
        clickBottomBar(R.id.mbb_action_connexion);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /**
     * What CloudActivity's timer runs every 10 minutes, on a thread of its own: the TimerTask that refreshFragments
     * schedules, made for the running activity (the timer itself first fires after DELAY).
     */
    void timerRefresh() throws Exception {
        for (int i = 1; ; i++) {
            Class<?> type = Class.forName(CloudActivity.class.getName() + "$" + i);
            if (TimerTask.class.isAssignableFrom(type) && "refreshFragments".equals(type.getEnclosingMethod().getName())) {
                Constructor<?> constructor = type.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                Thread timer = new Thread((Runnable) constructor.newInstance(activity()));
                timer.start();
                timer.join();
                return;
            }
        }
    }

    void back() {
        activity().onBackPressed();
        idle();
    }

    // ---- screens' content ----

    /** The texts of the shown views with that id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        if (root.isShown() && root.getId() == id && root instanceof TextView)
            found.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    List<String> texts(int id) {
        return texts(activity().getWindow().getDecorView(), id);
    }

    /** Series name -> point count of a chart. */
    static Map<String, Integer> series(IxveVioSurface chart) {
        Map<String, Integer> found = new LinkedHashMap<>();
        for (IRenderableSeries s : chart.getRenderableSeries())
            found.put(s.getDataSeries().getSeriesName(), s.getDataSeries().getValuesAsDouble()[0].length);
        return found;
    }

    /** A right swipe on a row: what the list's ItemTouchHelper hands its callback once the gesture is recognised. */
    static void swipeRight(RecyclerView list, int position) {
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper)
                try {
                    Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                    callback.setAccessible(true);
                    ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                            .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.RIGHT);
                    idle();
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
        throw new AssertionError("no swipe on that list");
    }

    /** Closes the app as the user leaving it does (its Bluetooth session, timers and service binding end with it). */
    void quit() {
        controller.pause().stop().destroy();
        idle();
    }

    /** newProcess for the Bluetooth singletons: the manager and the device proxies (their timers stopped), which keep their first delegate. */
    static void newBluetoothProcess() {
        com.quatalin.nemoviewrelease.bluetooth.TioNemoProxy.getInstance(null).abandon();
        com.quatalin.nemoviewrelease.bluetooth.RFDuinoNemoProxy.getInstance(null).abandon();
        clearStatic(com.quatalin.bluetoothcom.BTLeManager.class, "instance");
        clearStatic(com.quatalin.nemoviewrelease.bluetooth.TioNemoProxy.class, "instance");
        clearStatic(com.quatalin.nemoviewrelease.bluetooth.RFDuinoNemoProxy.class, "instance");
    }
}
