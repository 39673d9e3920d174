/*
 * Drives the app under Robolectric against the cloud resource that the class sets up, then asserts
 * what the logger rows, the detail pager, table mode, display options and dashboard show. Helpers
 * log in, open the detail pager of LOGGER and find the page in view. Every test waits with
 * waitUntil for asynchronous loads before it asserts. Tests that add variables, values or measure
 * sets to the server do so before logging in, so the app fetches them. Two tests present a
 * LoggerTag on the NFC screen to create the local data that the pager then opens.
 */
package com.quatalin.nemoviewrelease;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.quatalin.nemoviewrelease.cache.LocationInfo;
import com.quatalin.nemoviewrelease.rfid.TagDisplayFragment;
import com.quatalin.nemoviewrelease.rfid.TagReaderFragment;
import com.quatalin.nemoviewrelease.view.CloudConnectionFormFrag;
import com.quatalin.nemoviewrelease.view.DashBoardFrag;
import com.quatalin.nemoviewrelease.view.LegendOptionsFragment;
import com.quatalin.nemoviewrelease.view.PagerFragment;
import com.quatalin.nemoviewrelease.viewModel.DashBoardViewModel;

import com.quatalin.standin.LoggerTag;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static com.quatalin.nemoviewrelease.CloudAppDriver.series;
import static com.quatalin.nemoviewrelease.CloudAppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J7, J9, J11-J15 (mostly on the sample account): fast details, the dashboard, the detail pager of cloud and local measures, table mode and the display options. */
@RunWith(RobolectricTestRunner.class)
public class LoggerDataTest {

    /**
     * A JUnit class rule is applied once around the whole class, before the per-test driver rule.
     * Each test gets its own CloudAppDriver but shares this resource.
     */
    @ClassRule
    public static final ExternalResource cloud = CloudAppDriver.cloud();
    @Rule
    public final CloudAppDriver app = new CloudAppDriver();

    /**
     * Demo-account logger whose row and detail pages most tests open.
     */
    private static final String LOGGER = "Salle de classe CM1";
    /**
     * Chart series names of that logger's pages. The CO2 series carries "(/10)" on the chart,
     * while the table header lists CO2 without it.
     */
    private static final List<String> LINES = Arrays.asList("T (°C)", "H (HR%)", "CO2 (ppm) (/10)");

    /**
     * The last argument is the logger count handed to the driver's login. Here it is 4 for the
     * demo account and 3 for the test account.
     */
    private void login(String db, String user, String password, int loggers) {
        app.launch();
        app.waitForScreen(CloudConnectionFormFrag.class);
        app.login(db, user, password, loggers);
    }

    /**
     * Taps the detail button of LOGGER's row, not the row itself, and waits until the first page's
     * main chart holds three series. Callers can then assert on a loaded page.
     */
    private void openDetails() {
        login("demo", "demo", "demo", 4);
        app.loggerRow(R.id.fcnl_nemos_list, LOGGER).findViewById(R.id.hln_im_button_detail).performClick();
        app.waitForScreen(PagerFragment.class);
        waitUntil("the first page", () -> series(chart(page(), R.id.chart_layout)).size() == 3);
    }

    /**
     * ViewPager keeps neighbouring pages as children too, so the page in view is the child whose
     * left edge equals the pager's scroll offset. For example, with 1080 px pages and the second
     * selected, scrollX is 1080 and the child at left 1080 is returned. The method throws when no
     * child matches.
     */
    private View page() {
        ViewPager pager = app.view(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return pager.getChildAt(i);
        throw new AssertionError("no page shown");
    }

    @Test
    public void aTappedRowExpandsTheLastMeasuresTheLast24HoursAndTheCampaign() {
        login("demo", "demo", "demo", 4);
        app.loggerRow(R.id.fcnl_nemos_list, LOGGER).performClick();
        // Tapping the row body expands it. The wait ends once three parameter labels are bound,
        // one per variable.
        waitUntil("the last measures", () -> app.texts(R.id.ildm_tv_parametre).size() == 3);

        assertEquals(Arrays.asList("T", "H", "CO2"), app.texts(R.id.ildm_tv_parametre));
        // The third value is CO2. Only its range is checked, so the test does not depend on the
        // current reading.
        double co2 = Double.parseDouble(app.texts(R.id.ildm_tv_valeur).get(2));
        assertTrue("CO2 in ppm: " + co2, co2 >= 400 && co2 <= 1000);
        assertEquals(Collections.singletonList("Printemps 2024"), app.texts(R.id.tv_campaign));
        // series maps each series name to its point count. The key order is compared too, so it
        // must come back as T, H, CO2.
        Map<String, Integer> chart = series(app.view(R.id.lild_24hchart));
        assertEquals(Arrays.asList("T", "H", "CO2"), Arrays.asList(chart.keySet().toArray()));
        // Each 24-hour series may hold 24 to 27 points rather than an exact count.
        for (int points : chart.values())
            assertTrue("24 hourly values: " + points, points >= 24 && points <= 27);
        // The row bound again (a list refresh) keeps the same points
        ((RecyclerView) app.view(R.id.fcnl_nemos_list)).getAdapter().notifyDataSetChanged();
        // idle lets the rebind run before the chart is compared with the map taken earlier.
        CloudAppDriver.idle();
        assertEquals(chart, series(app.view(R.id.lild_24hchart)));
    }

    @Test
    public void aLoggerWithoutMeasuresShowsTheNoDataText() {
        // The test account's loggers are used here. Alpha has no measures, so expanding its row
        // shows the no-data view instead of parameter rows.
        login(CloudAppDriver.DB, CloudAppDriver.USER, CloudAppDriver.PASSWORD, 3);
        app.loggerRow(R.id.fcnl_nemos_list, "Alpha").performClick();
        // The view is checked for null first, because it only exists once the expanded row has
        // been bound.
        waitUntil("the no-data text", () -> app.view(R.id.lild_tv_no_data) != null && app.view(R.id.lild_tv_no_data).isShown());
        assertTrue(app.texts(R.id.ildm_tv_parametre).isEmpty());
    }

    @Test
    public void theDetailPagerShowsOnePagePerCampaignLocationWithItsInfoStatsAndChart() {
        openDetails();
        // One page per campaign location, and this logger has two.
        assertEquals(2, ((ViewPager) app.view(R.id.pager)).getAdapter().getCount());
        View page = page();
        assertEquals(Arrays.asList("Printemps 2024", "Lyon", "École Jules Ferry", "Salle 12", "demo", "6 jours 23 heures"),
                Arrays.asList(text(page, R.id.cdc_tv_info_campaign), text(page, R.id.cdc_tv_info_city),
                        text(page, R.id.cdc_tv_info_building), text(page, R.id.cdc_tv_info_room),
                        text(page, R.id.cdc_tv_info_operator), text(page, R.id.cdc_tv_info_duration)));
        assertEquals(Arrays.asList("T", "CO2"), CloudAppDriver.texts(page, R.id.lis_var_name1));
        // Min, average and max of the first variable slot, formatted with one decimal.
        assertEquals(Arrays.asList("18.5", "21.0", "23.5"), Arrays.asList(text(page, R.id.lis_min_value1),
                text(page, R.id.lis_average_value1), text(page, R.id.lis_max_value1)));
        // The main chart's names are compared as a set, so series order does not matter. The
        // overview chart must be visible and also hold three series.
        assertEquals(new HashSet<>(LINES), series(chart(page, R.id.chart_layout)).keySet());
        assertTrue(page.findViewById(R.id.chart_overview).isShown());
        assertEquals(3, series(chart(page, R.id.chart_overview)).size());
        // The stats' arrows step through its two rows
        View stats = page.findViewById(R.id.fdl_stats_recyclerview);
        // The right arrow moves to the second and last row, so it hides and the left arrow
        // appears. Going back hides the left arrow again.
        stats.findViewById(R.id.arrow_right).performClick();
        assertFalse(stats.findViewById(R.id.arrow_right).isShown());
        assertTrue(stats.findViewById(R.id.arrow_left).isShown());
        stats.findViewById(R.id.arrow_left).performClick();
        assertFalse(stats.findViewById(R.id.arrow_left).isShown());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheChartFillsTheScreen() {
        openDetails();
        View page = page();
        assertFalse(app.view(R.id.activity_toolbar).isShown());
        assertFalse(app.view(R.id.activity_botbar).isShown());
        assertTrue(page.findViewById(R.id.chart_layout).isShown());
    }

    @Test
    public void theTableModeShowsVariablesAsColumnsAndTimesAsRowsPagedInPortrait() {
        openDetails();
        // The same bottom-bar action switches table mode on and, pressed again later, off.
        app.clickBottomBar(R.id.mbld_action_table);
        View page = page();
        assertFalse(page.findViewById(R.id.chart_layout).isShown());
        List<String> cells = CloudAppDriver.texts(page, R.id.itv_tv_cell);
        // Header row: an empty corner cell, then one column per variable. CO2 appears without the
        // chart's "(/10)" suffix.
        assertEquals(Arrays.asList("", "T (°C)", "H (HR%)", "CO2 (ppm)"), cells.subList(0, 4));
        // rows of a time and three values, as measured
        double co2 = Double.parseDouble(cells.get(4 + 4 + 3));
        assertTrue("CO2 in ppm: " + co2, co2 >= 400 && co2 <= 1000);
        // More than one entry in the page spinner means the rows are split across pages in
        // portrait.
        assertTrue(((Spinner) page.findViewById(R.id.fdl_spinner_tab_page)).getAdapter().getCount() > 1);

        // Back to the chart: the page keeps its one overview
        app.clickBottomBar(R.id.mbld_action_table);
        assertTrue(page.findViewById(R.id.chart_overview).isShown());
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.chart_overview)).getChildCount());
    }

    /** A later variable with more readings than the first one: the page opens, and its table keeps the first one's rows. */
    @Test
    public void aVariableWithMoreReadingsThanTheFirstLeavesTheTableItsRows() {
        // Seconds since the epoch, the unit used for every server timestamp here.
        long now = System.currentTimeMillis() / 1000;
        // The first element of the returned list is the new variable's id, used below to attach
        // values.
        long t = CloudAppDriver.server.addVariable(CloudAppDriver.DB, "NEMo-0003", "Hiver", 84, 4).get(0);
        long h = CloudAppDriver.server.addVariable(CloudAppDriver.DB, "NEMo-0003", "Hiver", 72, 3).get(0);
        // H gets eight values 1800 s apart, starting 9000 s before now, while T only gets the
        // first two (i = 0 and 1). This gives the later variable more readings than the first.
        for (int i = 0; i < 8; i++) {
            if (i < 2)
                CloudAppDriver.server.addValue(CloudAppDriver.DB, t, now - 9000 + 1800 * i, 20.0 + i);
            CloudAppDriver.server.addValue(CloudAppDriver.DB, h, now - 9000 + 1800 * i, 40.0 + i);
        }
        login(CloudAppDriver.DB, CloudAppDriver.USER, CloudAppDriver.PASSWORD, 3);
        app.loggerRow(R.id.fcnl_nemos_list, "Charlie").findViewById(R.id.hln_im_button_detail).performClick();
        app.waitForScreen(PagerFragment.class);
        // Charlie's chart shows the two variables just added, T and H.
        waitUntil("the chart", () -> series(chart(page(), R.id.chart_layout)).size() == 2);

        app.clickBottomBar(R.id.mbld_action_table);
        List<String> cells = CloudAppDriver.texts(page(), R.id.itv_tv_cell);
        assertEquals(Arrays.asList("", "T (°C)", "H (HR%)"), cells.subList(0, 3));
        // T's rows (its first reading left out, a gap mark after its last), newest first, each with H's reading of that rank
        List<String> values = new ArrayList<>();
        // After the three header cells, each row is three cells (time, T, H), and only the two
        // values are kept. Rows start at 3, 6 and 9, giving -/42, 21.0/41 and 20.0/40.
        for (int i = 3; i < cells.size(); i += 3)
            values.addAll(cells.subList(i + 1, i + 3));
        assertEquals(Arrays.asList("-", "42", "21.0", "41", "20.0", "40"), values);
    }

    /** A logger of three places, its third page shown when the activity is made again: the first page still shows the first place. */
    @Test
    public void afterTheActivityIsMadeAgainEachPageShowsItsOwnPlace() {
        long now = System.currentTimeMillis() / 1000;
        // Adds Bravo measure sets in rooms 2 and 3. Room r spans from (20 - r) days ago to (19 -
        // r) days ago, so room 2 covers 18 to 17 days ago and room 3 covers 17 to 16.
        for (int room = 2; room <= 3; room++)
            CloudAppDriver.server.addMeasureSet(CloudAppDriver.DB, "NEMo-0002", "Hiver", "Lyon", "Mairie", "Salle " + room,
                    CloudAppDriver.USER, now - (20 - room) * 86400, now - (19 - room) * 86400);
        login(CloudAppDriver.DB, CloudAppDriver.USER, CloudAppDriver.PASSWORD, 3);
        app.loggerRow(R.id.fcnl_nemos_list, "Bravo").findViewById(R.id.hln_im_button_detail).performClick();
        app.waitForScreen(PagerFragment.class);
        // Bravo then has three pages, one per place.
        waitUntil("three pages", () -> ((ViewPager) app.view(R.id.pager)).getAdapter().getCount() == 3);
        List<List<String>> rooms = new ArrayList<>();
        // Each page is selected without animation and read once its room text is no longer the
        // single empty string, that is, once it has loaded.
        for (int i = 0; i < 3; i++) {
            ((ViewPager) app.view(R.id.pager)).setCurrentItem(i, false);
            waitUntil("page " + i, () -> !CloudAppDriver.texts(page(), R.id.cdc_tv_info_room).equals(Collections.singletonList("")));
            rooms.add(CloudAppDriver.texts(page(), R.id.cdc_tv_info_room));
        }
        // Three distinct room lists show that each page holds a different place.
        assertEquals(3, new HashSet<>(rooms).size());

        // The activity is recreated while the third page is selected, then page 0 is selected
        // again. Its room must match what was read before.
        app.recreate();
        ((ViewPager) app.view(R.id.pager)).setCurrentItem(0, false);
        waitUntil("the first place", () -> rooms.get(0).equals(CloudAppDriver.texts(page(), R.id.cdc_tv_info_room)));
    }

    @Test
    public void aVariableSwitchedOffLeavesThatPagesChartAndTableAndBackReturnsToTheOptions() {
        openDetails();
        app.clickBottomBar(R.id.mbld_action_displayconfig);
        app.waitForScreen(LegendOptionsFragment.class);
        // One switch per variable, three for LOGGER.
        waitUntil("the variable switches", () -> app.texts(R.id.liv_switch).size() == 3);
        // The third switch (CO2) is turned off. After confirming, both its chart series and its
        // table column must be gone.
        RecyclerView switches = app.view(R.id.flo_variable_recyclerview);
        ((Switch) switches.getChildAt(2).findViewById(R.id.liv_switch)).setChecked(false);
        app.clickBottomBar(R.id.mbld_action_displayconfirm);
        app.waitForScreen(PagerFragment.class);

        View page = page();
        waitUntil("the chart", () -> series(chart(page, R.id.chart_layout)).size() == 2);
        assertEquals(new HashSet<>(LINES.subList(0, 2)), series(chart(page, R.id.chart_layout)).keySet());
        app.clickBottomBar(R.id.mbld_action_table);
        assertEquals(Arrays.asList("", "T (°C)", "H (HR%)"), CloudAppDriver.texts(page(), R.id.itv_tv_cell).subList(0, 3));
        assertFalse(CloudAppDriver.texts(page(), R.id.itv_tv_cell).contains("CO2 (ppm)"));

        // Back from the pager returns to the options screen it was opened from.
        app.back();
        app.waitForScreen(LegendOptionsFragment.class);
    }

    @Test
    public void theDashboardShowsTheFavouritesTheActiveAlertsAndOneMarkerPerLocatedLogger() {
        login("demo", "demo", "demo", 4);
        // Stars one demo logger so that the dashboard has a favourite to list.
        app.loggerRow(R.id.fcnl_nemos_list, "Cantine Jean Moulin").findViewById(R.id.hln_im_fav).performClick();
        app.clickBottomBar(R.id.mbb_action_dashboard);
        app.waitForScreen(DashBoardFrag.class);

        waitUntil("the favourite", () -> app.loggerNames(R.id.fdb_fav_list).equals(Collections.singletonList("Cantine Jean Moulin")));
        // Alerts are compared as sets, so their order is not asserted.
        waitUntil("the active alerts", () -> new HashSet<>(app.texts(R.id.ial_tv_loggerName)).equals(
                new HashSet<>(Arrays.asList("Salle de classe CM1", "Bureau de la directrice"))));
        // The map itself needs Google Play services; the markers are made from these, one each
        List<LocationInfo> markers = ViewModelProviders.of(app.screen()).get(DashBoardViewModel.class).getLocationsList().getValue();
        // Markers are compared by serial number, sorted first because their order is not fixed by
        // the test.
        List<String> serials = new ArrayList<>();
        for (LocationInfo marker : markers)
            serials.add(marker.getDeviceSerialNb());
        Collections.sort(serials);
        assertEquals(Arrays.asList("20190001", "20190002", "20190003", "20190004"), serials);
    }

    /**
     * Reads a tag of the logger (12 temperatures from 3 days ago) on the NFC screen, keeps it as that campaign and
     * opens it with its local-data row's details icon: the pager shows the local measure, and only it.
     */
    private void openLocalMeasure(String serial, String name, String campaign) {
        app.selectMode(R.id.msm_action_rfid);
        app.waitForScreen(TagReaderFragment.class);
        // The tag starts three days ago, in seconds, and holds 12 samples taken 600 s apart.
        long start = System.currentTimeMillis() / 1000 - 3 * 86400;
        LoggerTag.present(app.activity(), new LoggerTag(serial, name, start, 600, 12).variable(84, 4, 20.0, 1.0).nfcV());
        // The form appears once the presented tag has been read.
        waitUntil("the form", () -> app.view(R.id.trf_formView).isShown());
        ((EditText) app.view(R.id.fbtd_et_campaign)).setText(campaign);
        // The campaign typed into the form becomes the campaign shown on the pager page.
        app.view(R.id.trf_button).performClick();
        app.waitForScreen(TagDisplayFragment.class);
        app.clickBottomBar(R.id.mbb_action_dashboard);
        app.waitForScreen(DashBoardFrag.class);
        waitUntil("the local data", () -> app.texts(R.id.ildl_tv_name).equals(Collections.singletonList(name)));

        ((RecyclerView) app.view(R.id.fdb_local_list)).getChildAt(0).findViewById(R.id.ildl_im_details).performClick();
        // The details icon belongs to the first, and here only, local-data row.
        app.waitForScreen(PagerFragment.class);
        waitUntil("the local measure's page", () -> app.texts(R.id.cdc_tv_info_campaign).equals(Collections.singletonList(campaign)));
        // Only the tag's single variable, temperature, is plotted.
        assertEquals(Collections.singleton("T (°C)"), series(chart(page(), R.id.chart_layout)).keySet());
    }

    @Test
    public void theDetailsIconOfALocalMeasureOpensItInTheDetailPager() {
        // NFC is enabled before the app launches, as in every test here that presents a tag.
        LoggerTag.enableNfc();
        app.launch();
        app.waitForScreen(CloudConnectionFormFrag.class);
        // The offline button reaches the dashboard without any account, so the logger list holds
        // only local data.
        app.view(R.id.ffcc_btn_offline).performClick();
        app.waitForScreen(DashBoardFrag.class);
        openLocalMeasure("NEMo-0007", "Golf", "Été");
    }

    @Test
    public void loggedInTheDetailsIconShowsTheLocalMeasureNotTheLoggersCloudCampaignsWhichItsRowStillShows() {
        LoggerTag.enableNfc();
        login("demo", "demo", "demo", 4);
        // The tag carries LOGGER's name and a demo serial, so the local measure and the cloud
        // campaigns are for the same logger.
        openLocalMeasure("20190001", LOGGER, "Hiver 25");

        // When logged in, drawer item 2 is the logger list. waitForList(4) waits for the demo
        // account's four loggers.
        app.clickDrawer(2);
        app.waitForList(4);
        // The row's own detail button must show the cloud campaigns again, with all three series,
        // rather than the local measure opened above.
        app.loggerRow(R.id.fcnl_nemos_list, LOGGER).findViewById(R.id.hln_im_button_detail).performClick();
        app.waitForScreen(PagerFragment.class);
        waitUntil("the cloud's last campaign", () -> "Printemps 2024".equals(text(page(), R.id.cdc_tv_info_campaign))
                && series(chart(page(), R.id.chart_layout)).keySet().equals(new HashSet<>(LINES)));
    }

    /** The chart the fragment puts into that frame. */
    private static IxveVioSurface chart(View page, int frameId) {
        return (IxveVioSurface) ((ViewGroup) page.findViewById(frameId)).getChildAt(0);
    }

    /**
     * Returns the first text found under root for that id. It throws when none is found.
     */
    private static String text(View root, int id) {
        return CloudAppDriver.texts(root, id).get(0);
    }
}
