/*
 * Robolectric tests drive the app's Bluetooth screens against a registered BtLogger, after
 * choosing offline mode on the connection form. Each test starts from emptied Bluetooth singletons
 * and a fresh launch, then reaches the dashboard. The connect helper picks the scanned logger and
 * opens monitoring. Most checks poll through waitUntil, because scan results, reads and chart
 * points arrive on other threads and are only handed to the screens when the main looper runs. The
 * logger is the state the tests share with the app: they read its name and monitor rate, and set
 * failingReads or call goAway to steer what the app receives.
 */
package com.quatalin.nemoviewrelease;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvevio.charting.model.dataSeries.XyDataSeries;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.quatalin.nemoviewrelease.bluetooth.BTDowloadCampFrag;
import com.quatalin.nemoviewrelease.bluetooth.BTNemoConnectFrag;
import com.quatalin.nemoviewrelease.bluetooth.BTNemoMonitoringFrag;
import com.quatalin.nemoviewrelease.bluetooth.OldStatsListAdapter;
import com.quatalin.nemoviewrelease.cache.CampaignStatData;
import com.quatalin.nemoviewrelease.view.CloudConnectionFormFrag;
import com.quatalin.nemoviewrelease.view.DashBoardFrag;
import com.quatalin.nemoviewrelease.view.PagerFragment;
import com.quatalin.standin.BtLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J20-J23: scan and connect, live monitoring, campaign download and disconnection, offline, against BtLogger. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {

    @Rule
    public final CloudAppDriver app = new CloudAppDriver();
    private BtLogger logger;

    @Before
    public void offlineWithALoggerInReach() {
        // The Bluetooth manager and proxies are cleared before the logger registers. This way the
        // ones created by this launch start fresh instead of keeping the delegates of an earlier
        // test.
        CloudAppDriver.newBluetoothProcess();
        logger = new BtLogger("NEMo Salle 12", 860012, 6).register();
        app.launch();
        app.waitForScreen(CloudConnectionFormFrag.class);
        app.view(R.id.ffcc_btn_offline).performClick();
        app.waitForScreen(DashBoardFrag.class);
    }

    @After
    public void quit() {
        app.quit();
    }

    /**
     * Only the rows currently attached to the RecyclerView are returned, not every adapter item.
     */
    private List<View> rows(int recyclerId) {
        View view = app.view(recyclerId);
        // The id may name the RecyclerView itself or a layout wrapping one under
        // R.id.recyclerView. A null view casts to null, and the loop's null check then yields an
        // empty list.
        RecyclerView list = view instanceof RecyclerView || view == null ? (RecyclerView) view : view.findViewById(R.id.recyclerView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    private String text(View parent, int id) {
        // A row without that id, or whose view is not a TextView, fails the test with an exception
        // rather than an assertion message.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void connect() {
        app.selectMode(R.id.msm_action_bt);
        app.waitForScreen(BTNemoConnectFrag.class);
        // Exactly one row is expected, so a second device in the scan keeps the condition false
        // until the 15 s timeout.
        CloudAppDriver.waitUntil("the logger listed", () -> rows(R.id.fnc_list).size() == 1);
        assertEquals(logger.name, text(rows(R.id.fnc_list).get(0), R.id.ibn_tv_name));
        rows(R.id.fnc_list).get(0).performClick();
        app.waitForScreen(BTNemoMonitoringFrag.class);
    }

    /** The monitoring chart's first series, or null before the chart is built. */
    @SuppressWarnings("unchecked")
    private XyDataSeries<Date, Double> chartSeries() {
        // The chart surface is taken to be the first child of chart_layout; any other view there
        // makes the cast fail.
        IxveVioSurface surface = (IxveVioSurface) ((android.view.ViewGroup) app.view(R.id.chart_layout)).getChildAt(0);
        return surface.getRenderableSeries().isEmpty() ? null : (XyDataSeries<Date, Double>) surface.getRenderableSeries().get(0).getDataSeries();
    }

    private int chartPoints() {
        // The null case lets waitUntil poll before the chart has any series, counting it as 0
        // points.
        return chartSeries() == null ? 0 : chartSeries().getCount();
    }

    @Test
    public void bluetoothEntryListsTheLoggerAndATapConnectsAndOpensMonitoring() {
        connect();
        CloudAppDriver.waitUntil("the logger's name as title", () -> logger.name.equals(((TextView) app.view(R.id.appbar_title)).getText().toString()));
    }

    @Test
    public void monitoringShowsStatusStatsAndChartAndNewValuesArriveAtTheMonitorRate() {
        connect();
        // This wait also covers the status block being filled, so the mode and battery assertions
        // below can read it directly.
        CloudAppDriver.waitUntil("status and download line", () -> ("6 " + app.activity().getString(R.string.bt_measure_to_download))
                .equals(((TextView) app.view(R.id.dsil_tv_nbtoload)).getText().toString()));
        assertEquals("Monitoring", ((TextView) app.view(R.id.dsil_tv_info_mode)).getText().toString());
        assertEquals("87 %", ((TextView) app.view(R.id.dsil_tv_info_battery)).getText().toString());
        CloudAppDriver.waitUntil("20 chart points", () -> chartPoints() >= 20);
        View firstRow = rows(R.id.fbtm_stats_recyclerview).get(0);
        assertEquals(app.activity().getString(R.string.ETH_COMM_VARFULLNAME_TEMPERATURE), text(firstRow, R.id.lis_var_name1));
        double min = Double.parseDouble(text(firstRow, R.id.lis_min_value1)), average = Double.parseDouble(text(firstRow, R.id.lis_average_value1)),
                max = Double.parseDouble(text(firstRow, R.id.lis_max_value1));
        // The strict order needs the temperatures seen so far to differ, so a constant reading
        // would fail here.
        assertTrue(min + " " + average + " " + max, min < average && average < max);

        // live values keep coming, each at the logger's time of measure: on average one monitor rate apart
        int before = chartPoints();
        CloudAppDriver.waitUntil("6 new values", () -> chartPoints() >= before + 6);
        List<Date> times = chartSeries().getXValues();
        // This is the mean gap over the new points only. For example, with before = 20 and 26
        // points, (t[25] − t[20]) / 1000 / 5 gives the average interval in seconds.
        double seconds = (times.get(times.size() - 1).getTime() - times.get(before).getTime()) / 1000.0 / (times.size() - 1 - before);
        // The bounds are loose by a factor of two either way: a 10 s rate accepts averages
        // strictly between 5 and 20 s.
        assertTrue(seconds + " s between values at a " + logger.monitorRate + " s rate", seconds > logger.monitorRate / 2.0 && seconds < logger.monitorRate * 2.0);

        // stat rows rebound as the list recycles them: a placeholder's, then a lone stat's, then a pair's
        RecyclerView strip = app.view(R.id.fbtm_stats_recyclerview).findViewById(R.id.recyclerView);
        OldStatsListAdapter stats = (OldStatsListAdapter) strip.getAdapter();
        List<CampaignStatData> three = stats.getList();
        // One holder is reused for every bind below, so each bind must reset what the previous one
        // set.
        OldStatsListAdapter.StatsListHolder row = stats.onCreateViewHolder(strip, 0);
        // With an empty list, binding position 0 takes the placeholder path.
        stats.setList(new ArrayList<>());
        stats.onBindViewHolder(row, 0);
        // The adapter's own list is put back, so the screen keeps its real data after these calls.
        stats.setList(three);
        stats.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.getVisibility());
        stats.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.lis_bottomStats_linearLayout).getVisibility());

        // back from another app the chart is read again, drawn in place of the first one
        List<IRenderableSeries> drawn = ((IxveVioSurface) ((android.view.ViewGroup) app.view(R.id.chart_layout)).getChildAt(0)).getRenderableSeries();
        // The live series list is kept along with its first element. A rebuilt chart then shows as
        // a size change or a different first series.
        IRenderableSeries first = drawn.get(0);
        app.leaveAndReturn();
        CloudAppDriver.waitUntil("the chart read again", () -> drawn.size() != 3 || drawn.get(0) != first);
        // The chart is redrawn with three series again, replacing the old ones rather than adding
        // to them.
        assertEquals(3, drawn.size());
    }

    @Test
    public void downloadPagesThroughTheCampaignsAndStoresTheTickedOnesAsLocalData() {
        connect();
        CloudAppDriver.waitUntil("download line", () -> app.view(R.id.dsil_tv_nbtoload).isShown());
        app.view(R.id.dsil_tv_nbtoload).performClick();
        app.waitForScreen(BTDowloadCampFrag.class);
        RecyclerView list = app.view(R.id.fbtd_rv_importlist);
        // The adapter is null until the campaign list has been read, hence the null check inside
        // the condition.
        CloudAppDriver.waitUntil("6 campaigns", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);

        // while the logger's answers to the data reads keep failing, the download ends and says so
        logger.failingReads = true;
        app.view(R.id.button).performClick();
        String failed = app.activity().getString(R.string.error_problem_came_up);
        CloudAppDriver.waitUntil("the failure told", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress dialog must be closed, not left open.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Reads are restored so the downloads below succeed.
        logger.failingReads = false;

        for (int i = 0; i < 6; i++) {
            // Scrolling and then idling lays out row i; findViewHolderForAdapterPosition returns
            // null for rows not laid out.
            list.scrollToPosition(i);
            CloudAppDriver.idle();
            ((CheckBox) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.checkBox)).setChecked(false);
        }
        app.view(R.id.button).performClick();
        // With nothing ticked, the app shows a toast and stays on the download screen, so the next
        // ticks use the same list.
        assertEquals(app.activity().getString(R.string.bt_no_campaign_for_download), ShadowToast.getTextOfLatestToast());

        for (int i : new int[]{1, 5}) {
            list.scrollToPosition(i);
            CloudAppDriver.idle();
            ((CheckBox) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.checkBox)).setChecked(true);
        }
        app.view(R.id.button).performClick();
        // A successful download returns to monitoring. The dialog stays the latest one, so its
        // progress can be read at 100.
        app.waitForScreen(BTNemoMonitoringFrag.class);
        assertEquals("Téléchargement terminé", ShadowToast.getTextOfLatestToast());
        assertEquals(100, ((ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.da_progressBar)).getProgress());

        app.clickBottomBar(R.id.mbb_action_dashboard);
        app.waitForScreen(DashBoardFrag.class);
        CloudAppDriver.waitUntil("the logger's local data", () -> rows(R.id.fdb_local_list).size() == 1);
        View local = rows(R.id.fdb_local_list).get(0);
        assertEquals(logger.name, text(local, R.id.ildl_tv_name));
        // The two ticked campaigns must appear as 2 measures to sync on the single local entry.
        assertEquals("2 " + app.activity().getString(R.string.measure_to_sync), text(local, R.id.ildl_tv_meas_nb));

        // opened like the other local data; the detail page's bottom bar (its "table") does not follow onto the scan screen
        local.findViewById(R.id.ildl_im_details).performClick();
        app.waitForScreen(PagerFragment.class);
        app.selectMode(R.id.msm_action_bt);
        app.waitForScreen(BTNemoConnectFrag.class);
        // findItem returns null when the menu has no such item, so a leftover table item from the
        // detail page would fail this.
        assertNull(((BottomNavigationView) app.view(R.id.activity_botbar)).getMenu().findItem(R.id.mbld_action_table));
    }

    @Test
    public void theLoggerGoingAwayShowsConnectionLostAndReturnsToTheScan() {
        connect();
        logger.goAway();
        app.waitForScreen(BTNemoConnectFrag.class);
        assertEquals(app.activity().getString(R.string.connection_lost), ShadowToast.getTextOfLatestToast());
        // One more idle lets the scan list drop the lost logger's row before the list is counted.
        CloudAppDriver.idle();
        assertTrue(rows(R.id.fnc_list).isEmpty());
    }
}
