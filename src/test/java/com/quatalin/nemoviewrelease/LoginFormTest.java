/*
 * Starts each test on the login form of a fresh install and drives it through the app driver.
 * Tests cover a successful login and the account it saves, the toasts for a wrong password and an
 * empty field, the saved users and databases offered by the spinners, typing a new URL, and the
 * offline button. Saved accounts are checked through DataBaseList, opened on the activity's files
 * directory.
 */
package com.quatalin.nemoviewrelease;

import android.view.View;
import android.widget.EditText;

import com.quatalin.nemoviewrelease.customWidget.customSpinner.CustomSpinner;
import com.quatalin.nemoviewrelease.view.CloudConnectionFormFrag;
import com.quatalin.nemoviewrelease.view.DashBoardFrag;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** J3-J5: the login form, saved accounts and the offline button. */
@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

    @ClassRule
    public static final ExternalResource cloud = CloudAppDriver.cloud();
    @Rule
    public final CloudAppDriver app = new CloudAppDriver();

    @Before
    public void freshInstall() {
        app.launch();
        app.waitForScreen(CloudConnectionFormFrag.class);
    }

    /**
     * Resolves string resources, so assertions follow whatever text the app's resources hold.
     */
    private String text(int id) {
        return app.activity().getString(id);
    }

    @Test
    public void aRightLoginOpensTheAccountsLoggersSavesTheAccountAndNamesItInTheDrawer() {
        app.login("demo", "demo", "demo", 4);

        // A successful login ends with the welcome toast.
        assertEquals(text(R.string.act_ca_bienvenue), ShadowToast.getTextOfLatestToast());
        List<String> names = app.loggerNames(R.id.fcnl_nemos_list);
        assertTrue(names.containsAll(Arrays.asList("Salle de classe CM1", "Bureau de la directrice",
                "Crèche Les Lutins", "Cantine Jean Moulin")));
        assertEquals("demo", app.drawerHeaderText(R.id.drawer_username));
        assertEquals("demo", app.drawerHeaderText(R.id.drawer_database));
        assertEquals(View.VISIBLE, app.view(R.id.activity_toolbar).getVisibility());

        // Opened here on the bare files path, while DataBaseListTest appends a slash. The last
        // account must be the login just made, password included.
        AccountData saved = DataBaseList.getInstance(app.activity().getFilesDir().getAbsolutePath()).getLastAcount();
        assertEquals(CloudAppDriver.URL, saved.getUrl());
        assertEquals("demo", saved.getUser());
        assertEquals("demo", saved.getDbName());
        assertEquals("demo", saved.getPassword());
    }

    @Test
    public void aWrongPasswordShowsTheWrongLoginToastAndKeepsTheForm() {
        // fillForm only fills the fields, and clickConnect sends them.
        app.fillForm("demo", "demo", "not-the-password");
        app.clickConnect();

        // The wrong-login toast only comes after the server answers, so the test waits for any
        // toast first.
        CloudAppDriver.waitUntil("a toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(text(R.string.erreur_login_incorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(app.shows(CloudConnectionFormFrag.class));
        // assertNotEquals accepts both GONE and INVISIBLE, and only requires that the progress bar
        // is no longer visible.
        assertNotEquals(View.VISIBLE, app.view(R.id.progressBar).getVisibility());
        // A failed login must save no account.
        assertFalse(DataBaseList.getInstance(app.activity().getFilesDir().getAbsolutePath()).hasAccount());
    }

    @Test
    public void anEmptyFieldShowsTheMissingFieldsToastAndSendsNothing() {
        // The user field is left empty.
        app.fillForm("demo", "", "demo");
        app.clickConnect();
        // Nothing is sent, so there is no answer to wait for. idle only runs the work already
        // posted.
        CloudAppDriver.idle();

        assertEquals(text(R.string.erreur_champs_manquant), ShadowToast.getTextOfLatestToast());
        assertTrue(app.shows(CloudConnectionFormFrag.class));
        assertNotEquals(View.VISIBLE, app.view(R.id.progressBar).getVisibility());
        assertFalse(DataBaseList.getInstance(app.activity().getFilesDir().getAbsolutePath()).hasAccount());
    }

    @Test
    public void theFormOffersTheSavedUsersAndDatabasesOfTheUrlAndFillsTheSavedPassword() {
        // Two logins, each followed by a return to the form through the select-mode popup, save
        // two users of the same database under the same URL.
        app.login(CloudAppDriver.DB, CloudAppDriver.OTHER_USER, CloudAppDriver.OTHER_PASSWORD, 3);
        app.selectMode(R.id.msm_action_cloud);
        app.waitForScreen(CloudConnectionFormFrag.class);
        app.login(CloudAppDriver.DB, CloudAppDriver.USER, CloudAppDriver.PASSWORD, 3);
        app.selectMode(R.id.msm_action_cloud);
        app.waitForScreen(CloudConnectionFormFrag.class);

        CustomSpinner users = app.view(R.id.ffcc_et_utilisateur);
        CustomSpinner databases = app.view(R.id.ffcc_et_compte);
        EditText password = app.view(R.id.ffcc_et_mdp);
        // Users are listed in the order they were saved, then the "new" entry. The database
        // appears once because both accounts share it.
        assertEquals(Arrays.asList(CloudAppDriver.OTHER_USER, CloudAppDriver.USER, text(R.string.spinner_new)), items(users));
        assertEquals(Arrays.asList(CloudAppDriver.DB, text(R.string.spinner_new)), items(databases));
        // The last account is chosen, with its password.
        assertEquals(CloudAppDriver.USER, users.getText());
        assertEquals(CloudAppDriver.DB, databases.getText());
        assertEquals(CloudAppDriver.PASSWORD, password.getText().toString());

        // Choosing the other saved user fills that user's password.
        ((android.widget.Spinner) users.findViewById(R.id.csl_spinner)).setSelection(0);
        // Index 0 is OTHER_USER, and idle lets the selection listener fill in that user's
        // password.
        CloudAppDriver.idle();
        assertEquals(CloudAppDriver.OTHER_PASSWORD, password.getText().toString());

        // "New" turns the field into a text box.
        ((android.widget.Spinner) users.findViewById(R.id.csl_spinner)).setSelection(2);
        // Index 2 is the "new" entry, which turns the spinner into a text field.
        CloudAppDriver.idle();
        assertFalse(users.isSpinnerMode());
    }

    @Test
    public void aNewUrlCanBeTypedBeforeAnyAccountIsSaved() {
        // Typing works even though no account is saved yet, so there is no list of URLs to choose
        // from.
        app.type(R.id.ffcc_spin_url, "http://localhost:1");
        assertEquals("http://localhost:1", ((CustomSpinner) app.view(R.id.ffcc_spin_url)).getText());
    }

    /**
     * Copies the spinner adapter's items in adapter order.
     */
    private static List<String> items(CustomSpinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            items.add(spinner.getAdapter().getItem(i));
        return items;
    }

    @Test
    public void theOfflineButtonOpensTheDashboardWithTheOfflineDrawer() {
        app.view(R.id.ffcc_btn_offline).performClick();
        app.waitForScreen(DashBoardFrag.class);

        assertEquals(text(R.string.offline), app.drawerHeaderText(R.id.drawer_database));
        // Offline, the drawer has only two rows.
        assertEquals(Arrays.asList(text(R.string.dashboard), text(R.string.connection)), app.drawerItems());
        assertEquals(text(R.string.act_ca_bienvenue), ShadowToast.getTextOfLatestToast());

        // Not logged in: the drawer's second row leads to the login form.
        app.clickDrawer(2);
        app.waitForScreen(CloudConnectionFormFrag.class);
    }
}
