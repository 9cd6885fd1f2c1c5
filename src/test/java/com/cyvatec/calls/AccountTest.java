/*
 * Drives the app end to end under Robolectric through App. The logout test logs in as 1001 and
 * opens Account info from Home's menu. It checks that the "no" answer only closes the dialog, and
 * that "yes" leads to Login with the core's proxy configs, the stored account number and the
 * username all emptied. The about test opens About directly, checks its three texts, and checks
 * that the back row finishes it.
 */
package com.cyvatec.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cyvatec.calls.Libs.CoreProvider;
import com.cyvatec.calls.common.AppPreferences;
import com.cyvatec.calls.ui.about.About;
import com.cyvatec.calls.ui.home.Home;
import com.cyvatec.calls.ui.login.Login;
import com.cyvatec.calls.ui.myprofile.Account;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final App app = new App();

    @After
    public void close() {
        app.close();
    }

    @Test
    public void logoutRemovesTheAccountWipesTheSettingsAndShowsLogin() {
        Home home = app.home();
        HomeTest.pickMenuItem(home, "Account info");
        Account account = app.waitFor(Account.class);
        assertEquals("1001", ((TextView) account.findViewById(R.id.text_username)).getText().toString());
        assertEquals("pass1001", ((TextView) account.findViewById(R.id.text_password)).getText().toString());

        account.findViewById(R.id.layout_ok).performClick();
        // The newest dialog is the logout confirmation that the OK tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_logout_no).performClick();
        assertFalse(dialog.isShowing());
        // The "no" answer leaves the account screen running.
        assertFalse(account.isFinishing());

        account.findViewById(R.id.layout_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout_yes).performClick();
        app.waitFor(Login.class);
        // Zero proxy configs shows that the SIP account was removed from the core, not just from
        // the screen.
        assertEquals(0, CoreProvider.getCore().getProxyConfigList().length);
        AppPreferences prefs = new AppPreferences(app.application);
        assertEquals("", prefs.getAccountNo());
        assertEquals("", prefs.getUsername());
    }

    @Test
    public void aboutShowsNameVersionAndAddressAndGoesBack() {
        app.launch();
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
        // rather than from an activity.
        app.application.startActivity(new Intent(app.application, About.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        About about = app.waitFor(About.class);
        assertEquals("Cyvatec Calls", ((TextView) about.findViewById(R.id.text_about_name)).getText().toString());
        // Expects About's "Version " prefix followed by the test build's versionName.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.text_about_version)).getText().toString());
        assertEquals(about.getString(R.string.about_bugreport_email),
                ((TextView) about.findViewById(R.id.text_about_email)).getText().toString());
        about.findViewById(R.id.linear_back).performClick();
        assertTrue(about.isFinishing());
    }
}
