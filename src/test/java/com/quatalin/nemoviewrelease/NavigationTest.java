/*
 * Logs in to the test account before each test and checks navigation. Tests cover the drawer's
 * four items, the bottom bar's dashboard and drawer buttons, and the select-mode popup's NFC,
 * Bluetooth and cloud entries. They also check that Back retraces the visited screens before
 * finishing the activity. Every step waits for the expected fragment before the next click.
 */
package com.quatalin.nemoviewrelease;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.quatalin.nemoviewrelease.bluetooth.BTNemoConnectFrag;
import com.quatalin.nemoviewrelease.rfid.TagReaderFragment;
import com.quatalin.nemoviewrelease.view.AlertFragment;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J18, J19 and Back: drawer, bottom bar, select-mode popup and Back, logged in. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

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

    private String text(int id) {
        return app.activity().getString(id);
    }

    @Test
    public void drawerItemsOpenDashboardLoggerListAlertsAndLoginForm() {
        // When logged in, the drawer has four rows, while the offline drawer has only two.
        assertEquals(Arrays.asList(text(R.string.dashboard), text(R.string.frag_cnlf_nemocloud), text(R.string.alerts),
                text(R.string.connection)), app.drawerItems());

        // clickDrawer takes a 1-based position matching the order asserted above.
        app.clickDrawer(1);
        app.waitForScreen(DashBoardFrag.class);
        app.clickDrawer(2);
        app.waitForScreen(CloudsNemosListFrag.class);
        app.clickDrawer(3);
        app.waitForScreen(AlertFragment.class);
        app.clickDrawer(4);
        app.waitForScreen(CloudConnectionFormFrag.class);
    }

    @Test
    public void bottomBarOpensDashboardAndDrawerAndItsPopupOpensNfcBluetoothAndCloud() {
        app.clickBottomBar(R.id.mbb_action_dashboard);
        app.waitForScreen(DashBoardFrag.class);

        // The drawer button opens the drawer rather than switching the fragment.
        app.clickBottomBar(R.id.mbb_action_drawer);
        DrawerLayout drawerLayout = app.view(R.id.activity_drawer_layout);
        // The drawer slides in frame by frame as it is drawn; computeScroll stands for those frames.
        CloudAppDriver.waitUntil("the drawer open", () -> {
            drawerLayout.computeScroll();
            return drawerLayout.isDrawerOpen(GravityCompat.START);
        });

        // Popup entries switch screens one after another without any Back in between.
        app.selectMode(R.id.msm_action_rfid);
        app.waitForScreen(TagReaderFragment.class);
        app.selectMode(R.id.msm_action_bt);
        app.waitForScreen(BTNemoConnectFrag.class);
        app.selectMode(R.id.msm_action_cloud);
        app.waitForScreen(CloudConnectionFormFrag.class);
    }

    @Test
    public void backWalksTheVisitedScreensInReverseAndThenLeaves() {
        app.clickBottomBar(R.id.mbb_action_dashboard);
        app.waitForScreen(DashBoardFrag.class);
        // Drawer item 3 is the alerts screen.
        app.clickDrawer(3);
        app.waitForScreen(AlertFragment.class);

        // Back goes from alerts to the dashboard, then to the logger list shown after login, then
        // to the login form. This reverses the visits made since launch.
        app.back();
        app.waitForScreen(DashBoardFrag.class);
        app.back();
        app.waitForScreen(CloudsNemosListFrag.class);
        app.back();
        app.waitForScreen(CloudConnectionFormFrag.class);
        app.back();
        // The login form was the first screen, so one more Back finishes the activity.
        assertTrue(app.activity().isFinishing());
    }
}
