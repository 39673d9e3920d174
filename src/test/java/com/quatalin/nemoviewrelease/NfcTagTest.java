/*
 * Logs in, opens the NFC screen and presents LoggerTag images to the activity. Tests then check
 * reading progress and errors, the form that names the campaign and place, and the tag display
 * with its chart and stats. They also check the local data the dashboard lists and syncs to the
 * cloud server. One test calls the reader fragment's callbacks directly to cancel mid-download.
 * Another calls decodeTag on new fragments to check what Supervisor registers.
 */
package com.quatalin.nemoviewrelease;

import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvevio.charting.model.dataSeries.IDataSeries;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.quatalin.nemoviewrelease.cache.Locus;
import com.quatalin.nemoviewrelease.cache.NemoViewCache;
import com.quatalin.nemoviewrelease.customWidget.CustomArrowsHRecyclerView;
import com.quatalin.nemoviewrelease.rfid.TagDisplayFragment;
import com.quatalin.nemoviewrelease.rfid.TagReaderFragment;
import com.quatalin.nemoviewrelease.view.CloudConnectionFormFrag;
import com.quatalin.nemoviewrelease.view.DashBoardFrag;
import com.quatalin.standin.LoggerTag;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24, J25 (and J10 on the tag's local data): the NFC screen reads a logger's tag (the stand-in LoggerTag), shows its data and keeps it as local data. */
@RunWith(RobolectricTestRunner.class)
public class NfcTagTest {

    @ClassRule
    public static final ExternalResource cloud = CloudAppDriver.cloud();
    @Rule
    public final CloudAppDriver app = new CloudAppDriver();

    /**
     * Seconds since the epoch, one day back, fixed when the class loads so that every tag and
     * expected timestamp agrees.
     */
    private static final long START = System.currentTimeMillis() / 1000 - 86400;

    /** Alpha, a logger of "labo", with a day of temperature, humidity and CO2 every 30 min (the image ends in a partial pass). */
    private static LoggerTag alpha(int samples) {
        // Samples are taken 1800 s apart, so 48 of them span the day.
        return new LoggerTag("NEMo-0001", "Alpha", START, 1800, samples)
                .variable(84, 4, 21.0, 2.5).variable(72, 3, 45.0, 8.0).variable(67, 11, 700, 300);
    }

    @Before
    public void nfcScreen() {
        LoggerTag.enableNfc();
        app.launch();
        app.waitForScreen(CloudConnectionFormFrag.class);
        app.login(CloudAppDriver.DB, CloudAppDriver.USER, CloudAppDriver.PASSWORD, 3);
        app.selectMode(R.id.msm_action_rfid);
        app.waitForScreen(TagReaderFragment.class);
    }

    /**
     * Presents the tag and waits until the read has filled the form.
     */
    private void readTag(android.nfc.Tag tag) {
        LoggerTag.present(app.activity(), tag);
        CloudAppDriver.waitUntil("the form", () -> app.view(R.id.trf_formView).isShown());
    }

    @Test
    public void nfcEntryWaitsForATagAndReadsItWithProgressIntoTheForm() {
        // Reader mode is on while the screen waits for a tag.
        assertTrue(shadowOf(NfcAdapter.getDefaultAdapter(app.activity())).isInReaderMode());
        // A tag with zero samples gives the no-campaign toast and no form.
        LoggerTag.present(app.activity(), alpha(0).nfcV());
        String noCampaign = app.activity().getString(R.string.tag_tag_with_no_campaign);
        CloudAppDriver.waitUntil("the no-campaign message", () -> noCampaign.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app.view(R.id.trf_formView).isShown());

        // After a full read, the progress dialog reached 100 and is closed, and reader mode is
        // off.
        readTag(alpha(48).nfcV());
        ProgressBar progress = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.da_progressBar);
        assertEquals(100, progress.getProgress());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(shadowOf(NfcAdapter.getDefaultAdapter(app.activity())).isInReaderMode());
    }

    @Test
    public void aTagLeavingTheFieldOrTooLargeIsToldACancelledReadShowsNoFormAndALoneVariableShowsItsStats() {
        String ioError = app.activity().getString(R.string.tag_error_with_tag_try_again);
        // One-second spacing and 65535 samples make an image that is reported with the try-again
        // read error.
        LoggerTag.present(app.activity(), new LoggerTag("NEMo-0001", "Alpha", START, 1, 65535).variable(84, 4, 21.0, 2.5).nfcV());
        CloudAppDriver.waitUntil("the read error told", () -> ioError.equals(ShadowToast.getTextOfLatestToast()));
        String lost = app.activity().getString(R.string.tag_connection_lost);
        // setReadsInField sets how many reads the tag answers before leaving the field.
        for (int reads : new int[] {0, 2}) { // gone before its size is known, then halfway
            // Resetting clears the previous toast, so each wait only matches a new one.
            ShadowToast.reset();
            LoggerTag.present(app.activity(), alpha(48).setReadsInField(reads).nfcV());
            CloudAppDriver.waitUntil("the lost tag told", () -> lost.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Cancel while the tag downloads (the reader's calls, as it makes them): its data is dropped
        TagReaderFragment reader = (TagReaderFragment) app.screen();
        // The test calls detected, then size known, then presses the dialog's negative button.
        // Data arriving afterwards must be dropped.
        reader.onTagDetected();
        reader.onTagSizeDiscovered(640);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CloudAppDriver.idle();
        reader.onAllDataReceived(alpha(48).image());
        CloudAppDriver.idle();
        // Data arriving after the cancel must not open the form.
        assertFalse(app.view(R.id.trf_formView).isShown());

        readTag(new LoggerTag("NEMo-0001", "Alpha", START, 1800, 48).variable(84, 4, 21.0, 2.5).nfcV());
        app.view(R.id.trf_button).performClick();
        app.waitForScreen(TagDisplayFragment.class);
        CustomArrowsHRecyclerView stats = app.view(R.id.fdl_stats_recyclerview);
        // A tag with one variable gives one stats item.
        CloudAppDriver.waitUntil("its stats", () -> stats.getAdapter().getItemCount() == 1);
    }

    @Test
    public void formShowsTheTagsDataThenTheDashboardListsItAsLocalDataToSync() {
        // The tag object is kept so that the plotted values can be checked against tag.value.
        LoggerTag tag = alpha(48);
        readTag(tag.ndef());
        String[] place = {"Hiver", "Lyon", "Mairie", "Salle 3"};
        int[] fields = {R.id.fbtd_et_campaign, R.id.fbtd_et_city, R.id.fbtd_et_establishment, R.id.fbtd_et_room};
        for (int i = 0; i < 4; i++)
            ((EditText) app.view(fields[i])).setText(place[i]);
        app.view(R.id.trf_button).performClick();
        app.view(R.id.trf_button).performClick(); // a double press keeps one copy
        app.waitForScreen(TagDisplayFragment.class);

        LinearLayout chartLayout = app.view(R.id.chart_layout);
        // The chart is the chart layout's last child.
        IxveVioSurface chart = (IxveVioSurface) chartLayout.getChildAt(chartLayout.getChildCount() - 1);
        CustomArrowsHRecyclerView stats = app.view(R.id.fdl_stats_recyclerview);
        CloudAppDriver.waitUntil("3 series and their stats", () -> chart.getRenderableSeries().size() == 3
                && stats.getAdapter().getItemCount() == 2);
        int[] infos = {R.id.dc_tv_info_campaign, R.id.dc_tv_info_city, R.id.dc_tv_info_building, R.id.dc_tv_info_room};
        for (int i = 0; i < 4; i++)
            assertEquals(place[i], ((TextView) app.view(infos[i])).getText().toString());
        // a resume loads the tag again: the logger holds its set once
        RecyclerView.Adapter<?> shown = stats.getAdapter();
        app.leaveAndReturn();
        // The wait needs a new adapter instance, which shows that the resume really reloaded the
        // tag. The cache must still hold one locus with one set.
        CloudAppDriver.waitUntil("the tag loaded again", () -> stats.getAdapter() != shown && stats.getAdapter().getItemCount() == 2);
        List<Locus> loci = NemoViewCache.getInstance().getDevice("NEMo-0001").getLocusList();
        assertEquals(1, loci.size());
        assertEquals(1, loci.get(0).getSetListSize());
        // CO2 is plotted /10 under its "(/10)" label, as on the detail pages
        IDataSeries<?, ?> co2 = null;
        for (IRenderableSeries s : chart.getRenderableSeries())
            if (s.getDataSeries().getSeriesName().endsWith("(/10)"))
                co2 = s.getDataSeries();
        // NaN gaps are filtered out of the plotted y values. Each of the 48 expected values is the
        // tag's third variable divided by 10.
        double[] expected = new double[48], plotted = Arrays.stream(co2.getValuesAsDouble()[1]).filter(v -> !Double.isNaN(v)).toArray();
        for (int k = 0; k < 48; k++)
            expected[k] = tag.value(2, k) / 10;
        // Arrays are compared as strings, so each double must match exactly.
        assertEquals(Arrays.toString(expected), Arrays.toString(plotted));

        app.clickBottomBar(R.id.mbb_action_dashboard);
        app.waitForScreen(DashBoardFrag.class);
        app.back(); // Back shows the tag again
        app.waitForScreen(TagDisplayFragment.class);
        CloudAppDriver.waitUntil("the tag's campaign", () -> "Hiver".equals(((TextView) app.view(R.id.dc_tv_info_campaign)).getText().toString()));
        app.clickBottomBar(R.id.mbb_action_dashboard);
        app.waitForScreen(DashBoardFrag.class);
        RecyclerView local = app.view(R.id.fdb_local_list);
        CloudAppDriver.waitUntil("Alpha's local data", () -> local.isShown() && local.getChildCount() == 1);
        View row = local.getChildAt(0);
        assertEquals("Alpha", ((TextView) row.findViewById(R.id.ildl_tv_name)).getText().toString());
        // The measure count text starts with "1 ", meaning one stored set.
        assertTrue(((TextView) row.findViewById(R.id.ildl_tv_meas_nb)).getText().toString().startsWith("1 "));
        // The origin icon is identified by the resource it was created from, the NFC icon.
        assertEquals(R.mipmap.ic_nfc_blue, shadowOf(((ImageView) row.findViewById(R.id.ildl_im_origin)).getDrawable()).getCreatedFromResId());

        // The server's set count is taken before the sync, so exactly one new set can be checked.
        int cloudSets = CloudAppDriver.server.measureSetCount(CloudAppDriver.DB);
        row.findViewById(R.id.ildl_im_sync_state).performClick();
        assertEquals(cloudSets + 1, CloudAppDriver.server.measureSetCount(CloudAppDriver.DB));
        app.clickBottomBar(R.id.mbb_action_dashboard);
        app.waitForScreen(DashBoardFrag.class);
        // Once the set is uploaded, nothing is left to sync and the local frame is hidden.
        CloudAppDriver.waitUntil("no local data", () -> !app.view(R.id.fdb_local_frame).isShown());
    }

    @Test
    public void decodeTagStoresACampaignOnceAndRegistersItsLogger() {
        // Five samples 600 s apart, so the last one is at START + 4 × 600 = START + 2400, as
        // checked below.
        LoggerTag tag = new LoggerTag("NEMo-0099", "Delta", START, 600, 5).variable(84, 4, 19.0, 1.0);
        // The image is padded with zeros to 128 bytes.
        byte[] read = Arrays.copyOf(tag.image(), 128); // as the reader hands it: whole passes
        Supervisor supervisor = new Supervisor();
        TagReaderFragment reader = new TagReaderFragment();
        // The same bytes are decoded twice, yet only one local entry must result.
        assertEquals("NEMo-0099", reader.decodeTag(read, "C", "", "", ""));
        assertEquals("NEMo-0099", reader.decodeTag(read, "C", "", "", ""));
        assertEquals(1, supervisor.getLocalTagsByLogger("NEMo-0099").localDataListSize());
        assertTrue(Arrays.asList(supervisor.getNemosList(true)).contains("Delta"));
        String[] info = supervisor.getLocalCampInfo(supervisor.getLocalTagsByLogger("NEMo-0099").getLocalTagAt(0));
        // Index 0 is the campaign "C". Index 1 must be "1", indexes 6 and 7 are START and START +
        // 2400, and index 8 is the sample count 5.
        assertEquals(Arrays.asList("C", "1", String.valueOf(START), String.valueOf(START + 2400), "5"),
                Arrays.asList(info[0], info[1], info[6], info[7], info[8]));

        // A tag with zero samples stores nothing for its logger.
        new TagReaderFragment().decodeTag(new LoggerTag("NEMo-0098", "Echo", START, 600, 0).image(), "C", "", "", "");
        assertEquals(0, supervisor.getLocalTagsByLogger("NEMo-0098").localDataListSize());
    }
}
