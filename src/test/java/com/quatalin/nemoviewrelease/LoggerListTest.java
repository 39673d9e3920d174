/*
 * Logs in to the test account before each test, then checks the order of its logger list and the
 * favourite star. The star must persist across a restart and decide which screen opens first: the
 * dashboard while a favourite exists, the logger list otherwise.
 */
package com.quatalin.nemoviewrelease;

import com.quatalin.nemoviewrelease.view.CloudConnectionFormFrag;
import com.quatalin.nemoviewrelease.view.CloudsNemosListFrag;
import com.quatalin.nemoviewrelease.view.DashBoardFrag;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J6, J8 and J1 with favourites: the logger list, the favourite star and the start screen it decides. */
@RunWith(RobolectricTestRunner.class)
public class LoggerListTest {

    @ClassRule
    public static final ExternalResource cloud = CloudAppDriver.cloud();
    @Rule
    public final CloudAppDriver app = new CloudAppDriver();

    @Before
    public void loggedIn() {
        app.launch();
        app.waitForScreen(CloudConnectionFormFrag.class);
        app.login(CloudAppDriver.DB, CloudAppDriver.USER, CloudAppDriver.PASSWORD, 3);
    }

    @Test
    public void theListShowsTheAccountsLoggersRecentlyMeasuredFirstThenByName() {
        // LABO_LOGGERS_SORTED holds the expected order: recently measured first, then by name.
        assertEquals(Arrays.asList(CloudAppDriver.LABO_LOGGERS_SORTED), app.loggerNames(R.id.fcnl_nemos_list));
    }

    @Test
    public void theStarTogglesAFavouriteThatSurvivesARestartAndMakesTheDashboardTheStartScreen() {
        app.loggerRow(R.id.fcnl_nemos_list, "Alpha").findViewById(R.id.hln_im_fav).performClick();

        // restart starts the app again, so the favourite must have been persisted to be seen after
        // it.
        app.restart();
        app.waitForScreen(DashBoardFrag.class);
        CloudAppDriver.waitUntil("the favourite on the dashboard",
                () -> app.loggerNames(R.id.fdb_fav_list).equals(Collections.singletonList("Alpha")));

        // The star is unset from the dashboard's own row, not from the logger list.
        app.loggerRow(R.id.fdb_fav_list, "Alpha").findViewById(R.id.hln_im_fav).performClick();

        // With no favourite left, the logger list is the start screen again, and waitForList(3)
        // waits for its loggers.
        app.restart();
        assertTrue(app.shows(CloudsNemosListFrag.class));
        app.waitForList(3);
    }
}
