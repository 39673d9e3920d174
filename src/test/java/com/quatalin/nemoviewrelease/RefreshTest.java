/*
 * Logs in through the cloud form, then adds a fourth logger on the simulated cloud server that the
 * first listing could not have shown. It fires the timer refresh and checks that the open list
 * grows to four rows with the new logger in the last one.
 */
package com.quatalin.nemoviewrelease;

import com.quatalin.nemoviewrelease.view.CloudConnectionFormFrag;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** J17: the periodic refresh brings what the cloud gained since the login onto the screen in view (alerts: AlertsTest). */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    /**
     * As a class rule, the simulated cloud is set up once for every test in the class, while app
     * is a fresh driver for each test.
     */
    @ClassRule
    public static final ExternalResource cloud = CloudAppDriver.cloud();
    @Rule
    public final CloudAppDriver app = new CloudAppDriver();

    @Test
    public void aLoggerAddedToTheCloudAppearsInTheOpenListAfterTheTimersRefresh() throws Exception {
        app.launch();
        app.waitForScreen(CloudConnectionFormFrag.class);
        app.login(CloudAppDriver.DB, CloudAppDriver.USER, CloudAppDriver.PASSWORD, 3);
        // Added only after login, so only the refresh can bring it onto the screen.
        CloudAppDriver.server.addLogger(CloudAppDriver.DB, "NEMo-0004", "Delta", 47.21, -1.55);

        app.timerRefresh();
        app.waitForList(4);
        // Index 3 is the fourth and last row of the refreshed list.
        assertEquals("Delta", app.loggerNames(R.id.fcnl_nemos_list).get(3));
    }
}
