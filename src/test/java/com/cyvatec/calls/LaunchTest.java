/*
 * Checks that a launch with no stored account, as on a fresh install, opens Login. A fresh App
 * harness is used and then closed.
 */
package com.cyvatec.calls;

import static org.junit.Assert.assertTrue;

import com.cyvatec.calls.ui.login.Login;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final App app = new App();

    @After
    public void close() {
        app.close();
    }

    @Test
    public void freshInstallLaunchedFromTheLauncherShowsLogin() {
        assertTrue(app.launch() instanceof Login);
    }
}
