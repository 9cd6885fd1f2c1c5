/*
 * Drives the Login screen against the harness's server and registrar. It checks that right
 * credentials register an account and open Home, and that a wrong password, an unknown service
 * code, a failed connection, blank fields or no network each leave no account stored. Changes to
 * the shared server map and to the JVM-wide default ProxySelector are undone in finally blocks.
 */
package com.cyvatec.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.cyvatec.calls.Libs.CoreProvider;
import com.cyvatec.calls.common.AppPreferences;
import com.cyvatec.calls.ui.home.Home;
import com.cyvatec.calls.ui.login.Login;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final App app = new App();

    @After
    public void close() {
        app.close();
    }

    @Test
    public void rightCredentialsRegisterTheAccountAndOpenHome() {
        app.launch();
        app.logIn("1001", "pass1001");
        app.waitFor(Home.class);
        assertTrue(CoreProvider.getCore().getDefaultProxyConfig().isRegistered());
        // The registered address is built from the username and the server's SIP domain.
        assertEquals("sip:1001@sip.cyvatec.test", CoreProvider.getCore().getDefaultProxyConfig().getAddress().asStringUriOnly());
    }

    @Test
    public void wrongPasswordIsRefusedByTheRegistrar() {
        app.launch();
        app.logIn("1001", "wrong");
        // The registrar refuses the login; no proxy config is left, no account number is stored,
        // and Login stays on top.
        app.waitUntil(() -> "RegistrationFailed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, CoreProvider.getCore().getProxyConfigList().length);
        assertEquals("", new AppPreferences(app.application).getAccountNo());
        assertTrue(app.top() instanceof Login);
    }

    @Test
    public void unknownServiceCodeShowsTheServersError() {
        // Without service code 39757 the server answers with its own error text, which is shown as
        // a toast while the progress bar is hidden.
        Properties code = App.server().serviceCodes.remove("39757");
        try {
            app.launch();
            app.logIn("1001", "pass1001");
            app.waitUntil(() -> "Invalid service code".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("", new AppPreferences(app.application).getAccountNo());
            assertEquals(View.GONE, Login.progressBar.getVisibility());
        } finally {
            App.server().serviceCodes.put("39757", code);
        }
    }

    @Test
    public void failedConnectionHidesTheProgressAndSaysSo() throws Exception {
        ProxySelector direct = ProxySelector.getDefault();
        int closedPort;
        // Opening a ServerSocket on port 0 and closing it at once yields a local port with nothing
        // listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Connections that consult the default ProxySelector now go through that closed port and
        // fail.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closedPort)));
        try {
            app.launch();
            app.logIn("1001", "pass1001");
            app.waitUntil(() -> View.GONE == Login.progressBar.getVisibility());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("check your internet connection"));
        } finally {
            // The default selector is shared by the whole JVM, so it must be put back.
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void blankFieldsOrNoNetworkSendNothing() {
        Login login = (Login) app.launch();
        // A username of only spaces counts as blank.
        app.logIn("  ", "pass1001");
        assertEquals("Please enter username", Login.usernameField.getError().toString());
        app.logIn("1001", "");
        assertEquals("Please enter password", Login.passwordField.getError().toString());
        app.settle();
        assertEquals(View.GONE, login.findViewById(R.id.progress_login).getVisibility());
        // Invalid input shows no progress and stores no username.
        assertEquals("", new AppPreferences(app.application).getUsername());

        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.logIn("1001", "pass1001");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("check your internet connection"));
        assertEquals("offline, nothing is stored", "", new AppPreferences(app.application).getUsername());
    }
}
