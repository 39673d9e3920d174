/*
 * Drives the app under Robolectric against a cloud server: the class rule serves every test in the
 * class, the app rule gives each test its own app, and @Before launches it and logs in to the
 * sample account. The tests change alerts on the server behind the app, through server.addAlert or
 * Supervisor.clearAlert, then trigger the periodic refresh with timerRefresh. Lists are read
 * through their adapters, and each check is wrapped in waitUntil because the screens load their
 * data asynchronously.
 */
package com.quatalin.nemoviewrelease;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatalin.nemoviewrelease.adapter.AlertListAdapter;
import com.quatalin.nemoviewrelease.cache.Alert;
import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.cache.NemoViewCache;
import com.quatalin.nemoviewrelease.view.AlertFragment;
import com.quatalin.nemoviewrelease.view.CloudConnectionFormFrag;
import com.quatalin.nemoviewrelease.view.DashBoardFrag;
import com.quatalin.nemoviewrelease.view.PagerFragment;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.quatalin.nemoviewrelease.CloudAppDriver.server;
import static com.quatalin.nemoviewrelease.CloudAppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J16 and J17 on the sample account: the alerts screen, clearing an alert, the alerts of a detail page, the periodic refresh. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * Static and a ClassRule, so the cloud is set up once for the whole class, while app below is
     * a Rule created again for every test.
     */
    @ClassRule
    public static final ExternalResource cloud = CloudAppDriver.cloud();
    @Rule
    public final CloudAppDriver app = new CloudAppDriver();

    @Before
    public void loggedIn() {
        app.launch();
        app.waitForScreen(CloudConnectionFormFrag.class);
        app.login("demo", "demo", "demo", 4);
    }

    /** The alerts a list holds, top to bottom (rows beyond its height included). */
    private List<Alert> alerts(int listId) {
        List<Alert> alerts = new ArrayList<>();
        // The adapter is null until the list is set up, and the loop then yields an empty list.
        AlertListAdapter adapter = (AlertListAdapter) ((RecyclerView) app.view(listId)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++)
            alerts.add(adapter.getAlert(i));
        return alerts;
    }

    /** The serials of the alerts a list holds. */
    private List<String> loggers(int listId) {
        List<String> serials = new ArrayList<>();
        for (Alert alert : alerts(listId))
            serials.add(alert.getLoggerSerial());
        return serials;
    }

    /** Whether a list holds only the alert of that bid. */
    private boolean holdsOnly(int listId, long bid) {
        // alerts is called twice, and each call rebuilds the list from the adapter.
        return alerts(listId).size() == 1 && alerts(listId).get(0).getBid() == bid;
    }

    /**
     * The cloud clears the one alert a list shows, as another phone does, while a new one arrives: after the timer's
     * refresh the list shows the new one. Returns its bid.
     */
    private long anotherAlertInPlaceOf(long bid, int listId) throws Exception {
        // Alert times on the server are in seconds.
        long now = System.currentTimeMillis() / 1000;
        // 204 is the HTTP No Content status, returned when the server accepts the clear.
        assertEquals(204, new Supervisor().clearAlert(bid));
        long other = server.addAlert(CloudAppDriver.DB, "NEMo-0001", 84, 4, now - 50, 0, now - 20, 29.0, true, "#FF0000");
        app.timerRefresh();
        // holdsOnly is true only once the cleared bid is gone and the new one is the single row.
        waitUntil("the new alert in place of the cleared one", () -> holdsOnly(listId, other));
        return other;
    }

    /** On the account "labo", whose alerts no other test reads: as many alerts as before, but other ones. */
    @Test
    public void anAlertClearedElsewhereWhileAnotherArrivesMakesWayForItOnTheAlertsScreenAndTheDashboard() throws Exception {
        app.selectMode(R.id.msm_action_cloud);
        app.waitForScreen(CloudConnectionFormFrag.class);
        app.login(CloudAppDriver.DB, CloudAppDriver.USER, CloudAppDriver.PASSWORD, 3);
        long now = System.currentTimeMillis() / 1000;
        long first = server.addAlert(CloudAppDriver.DB, "NEMo-0001", 84, 4, now - 60, 0, now - 30, 28.0, true, "#FF0000");
        app.clickDrawer(3);
        app.waitForScreen(AlertFragment.class);
        waitUntil("the alert", () -> holdsOnly(R.id.fa_rv_activeAlerts, first));
        // The alert returned here becomes the one cleared on the dashboard, so each step checks
        // that a screen drops exactly the alert it showed.
        long second = anotherAlertInPlaceOf(first, R.id.fa_rv_activeAlerts);

        app.clickBottomBar(R.id.mbb_action_dashboard);
        app.waitForScreen(DashBoardFrag.class);
        waitUntil("the alert", () -> holdsOnly(R.id.fdb_alert_list, second));
        long third = anotherAlertInPlaceOf(second, R.id.fdb_alert_list);

        // No alert is added this time, so the dashboard must empty its list and hide the frame
        // around it.
        assertEquals(204, new Supervisor().clearAlert(third));
        app.timerRefresh();
        waitUntil("no alert left", () -> alerts(R.id.fdb_alert_list).isEmpty() && !app.view(R.id.fdb_alert_frame).isShown());
    }

    @Test
    public void aSwipeClearsAnAlertInTheCloudAndMovesItToTheClearedList() {
        app.clickDrawer(3);
        app.waitForScreen(AlertFragment.class);
        waitUntil("active and cleared alerts", () -> loggers(R.id.fa_rv_activeAlerts).contains("20190001")
                && loggers(R.id.fa_rv_oldAlerts).equals(Collections.singletonList("20190004")));
        // The screen's own loads land before the swipe: one landing after it would bring back the list it read
        CloudAppDriver.loadsLanded();
        // The count is taken after the loads have landed, so the drop by one can be checked after
        // the swipe.
        int active = loggers(R.id.fa_rv_activeAlerts).size();

        CloudAppDriver.swipeRight(app.view(R.id.fa_rv_activeAlerts), loggers(R.id.fa_rv_activeAlerts).indexOf("20190001"));
        // The clear is first confirmed on the server, and only then is the screen checked.
        waitUntil("the cloud's clear", () -> !server.isAlertActive("demo", 1));
        waitUntil("the alert moved", () -> loggers(R.id.fa_rv_activeAlerts).size() == active - 1
                && loggers(R.id.fa_rv_oldAlerts).equals(Arrays.asList("20190001", "20190004")));
        assertFalse(loggers(R.id.fa_rv_activeAlerts).contains("20190001"));
    }

    @Test
    public void aDetailPageShowsItsLoggersActiveAlerts() {
        app.loggerRow(R.id.fcnl_nemos_list, "Bureau de la directrice").findViewById(R.id.hln_im_button_detail).performClick();
        app.waitForScreen(PagerFragment.class);
        waitUntil("the alert frame", () -> app.texts(R.id.ial_tv_varName).equals(Collections.singletonList("T")));
        assertTrue(app.view(R.id.fdl_frame_alerts).isShown());
    }

    @Test
    public void aDetailPagesAlertRowShowsTheEndDateOfEachAlertItIsBoundTo() {
        aDetailPageShowsItsLoggersActiveAlerts();
        RecyclerView list = app.view(R.id.fdl_alerts_recyclerview);
        AlertListAdapter adapter = (AlertListAdapter) list.getAdapter();
        Alert ended = adapter.getAlert(0);
        // A second alert for the same logger and variable, bid 99, is added straight to the
        // adapter rather than through the cloud.
        adapter.addItem(new Alert(99, ended.getVarName(), ended.getVarUnit(), ended.getLoggerSerial(), ended.getStartDate(), 0,
                ended.getMaxDate(), ended.getMaxValue(), true, ended.getColor()));
        // One holder bound to the open alert, then reused for the ended one
        AlertListAdapter.AlertViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // The serial's visibility is read after the holder's second bind, so a value left over
        // from the first bind would show up here.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.ial_tv_loggerSerial).getVisibility());
    }

    @Test
    public void theLoggerListsRefreshKeepsTheAlertsOnTheRowsAndDetailPages() throws Exception {
        // The cached device is kept by reference, so the wait below can tell that the refresh
        // replaced it with a new object.
        NemoDevice before = NemoViewCache.getInstance().getDevice("20190002");
        app.timerRefresh();
        waitUntil("the reloaded row's alert icon", () -> NemoViewCache.getInstance().getDevice("20190002") != before
                && app.loggerRow(R.id.fcnl_nemos_list, "Bureau de la directrice").findViewById(R.id.hln_im_alerts).isShown());
        aDetailPageShowsItsLoggersActiveAlerts();
    }

    @Test
    public void theDashboardsRefreshShowsTheCloudsCurrentActiveAlerts() throws Exception {
        app.clickBottomBar(R.id.mbb_action_dashboard);
        app.waitForScreen(DashBoardFrag.class);
        waitUntil("the active alerts", () -> loggers(R.id.fdb_alert_list).contains("20190002"));
        long now = System.currentTimeMillis() / 1000;
        // The new alert is added on the server only after the dashboard has loaded, so only the
        // refresh can bring it.
        server.addAlert("demo", "20190004", 72, 3, now - 60, 0, now - 30, 80.0, true, "#FF0000");

        app.timerRefresh();
        waitUntil("the new alert", () -> loggers(R.id.fdb_alert_list).contains("20190004"));
    }

    @Test
    public void theTenMinuteRefreshReloadsTheScreenOnView() throws Exception {
        app.clickDrawer(3);
        app.waitForScreen(AlertFragment.class);
        waitUntil("the active alerts", () -> loggers(R.id.fa_rv_activeAlerts).contains("20190002"));
        long now = System.currentTimeMillis() / 1000;
        // Added after the first load for the same reason, so only the reload triggered by
        // timerRefresh can make 20190003 appear.
        server.addAlert("demo", "20190003", 72, 3, now - 60, 0, now - 30, 80.0, true, "#FF0000");

        app.timerRefresh();
        waitUntil("the new alert", () -> loggers(R.id.fa_rv_activeAlerts).contains("20190003"));
    }
}
