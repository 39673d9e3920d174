/*
 * Two Robolectric tests of the first screen. A fresh launch must land on the login form with the
 * toolbar and bottom bar hidden. After a login the account is kept, so a restart must go straight
 * to the logger list, with the account's user and database shown in the drawer header.
 */
package com.quatalin.nemoviewrelease;

import com.quatalin.nemoviewrelease.view.CloudConnectionFormFrag;
import com.quatalin.nemoviewrelease.view.CloudsNemosListFrag;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the first screen, with and without a saved account (favourites: LoggerListTest). */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * The cloud rule lives for the whole class, the app driver is rebuilt for each test, so each
     * test starts from its own launch.
     */
    @ClassRule
    public static final ExternalResource cloud = CloudAppDriver.cloud();
    @Rule
    public final CloudAppDriver app = new CloudAppDriver();

    @Test
    public void theFirstStartShowsTheLoginFormWithoutBars() {
        app.launch();
        app.waitForScreen(CloudConnectionFormFrag.class);
        // GONE, not INVISIBLE: the bars must take no room on the form.
        assertEquals(android.view.View.GONE, app.view(R.id.activity_toolbar).getVisibility());
        assertEquals(android.view.View.GONE, app.view(R.id.activity_botbar).getVisibility());
    }

    @Test
    public void aSavedAccountLogsInAgainAtStartAndOpensTheLoggerList() {
        app.launch();
        app.login(CloudAppDriver.DB, CloudAppDriver.USER, CloudAppDriver.PASSWORD, 3);

        // The login just done is what the restart relies on; without it the app would show the
        // form again.
        app.restart();

        // Checked right after the restart, with no wait for the screen, unlike the form in the
        // first test.
        assertTrue(app.shows(CloudsNemosListFrag.class));
        app.waitForList(3);
        // Compared as a list, so both the names and their order must match.
        assertEquals(Arrays.asList(CloudAppDriver.LABO_LOGGERS_SORTED), app.loggerNames(R.id.fcnl_nemos_list));
        assertEquals(CloudAppDriver.USER, app.drawerHeaderText(R.id.drawer_username));
        assertEquals(CloudAppDriver.DB, app.drawerHeaderText(R.id.drawer_database));
    }
}
