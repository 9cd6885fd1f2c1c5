/*
 * Runs Home against the harness's server: the balance and brand fetched at start, which resumes
 * fetch again, the settings refresh on relaunch, the tabs and menu, the exit dialog, push topic
 * subscription and Bluetooth receiver registration. The server's accounts and serviceCodes maps
 * are shared, changeable state. Tests that alter them restore them in finally blocks so later
 * tests still see the defaults.
 */
package com.cyvatec.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvatec.calls.Libs.BluetoothReceiver;
import com.cyvatec.calls.Libs.CoreProvider;
import com.cyvatec.calls.Libs.OdioLibService;
import com.cyvatec.calls.Libs.PushTokenService;
import com.cyvatec.calls.common.AppConfig;
import com.cyvatec.calls.ui.Recharge.Recharge;
import com.cyvatec.calls.ui.about.About;
import com.cyvatec.calls.ui.home.Home;
import com.cyvatec.calls.ui.myprofile.Account;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final App app = new App();

    @After
    public void close() {
        app.close();
    }

    private void waitForBalance(String shown) {
        // Polls until the status text equals the expected balance exactly.
        app.waitUntil(() -> shown.equals(AppConfig.statusText.getText().toString()));
    }

    @Test
    public void homeShowsTheBalanceAndBrandFromTheServers() {
        Home home = app.home();
        waitForBalance("12.35");
        app.waitUntil(() -> "Cyvatec Calls".equals(((TextView) home.findViewById(R.id.textview_brandName)).getText().toString()));
    }

    @Test
    public void balanceRepliesAndEveryOtherResumeFetching() {
        Home home = app.home();
        waitForBalance("12.35");
        ActivityController<Home> controller = app.controller(home);
        // The server keeps each account as a String array in which index 1 holds the balance, so
        // writing to it changes what the next fetch returns.
        String[] account = App.server().accounts.get("1001");
        String balance = account[1];
        try {
            // The test puts an unparseable value on the server to show when a resume really
            // fetches.
            account[1] = "???";
            // Counting the first display as a fetch, this second resume does not fetch, so the
            // stored 12.35 stays.
            controller.pause().resume();
            assertEquals("the resume after a fetch shows the stored balance", "12.35", AppConfig.statusText.getText().toString());
            // The third resume fetches, and the unparseable balance is shown as 0.00.
            controller.pause().resume();
            waitForBalance("0.00");
            account[1] = "5.5";
            // Two cycles make sure that one of them fetches the new 5.5.
            controller.pause().resume().pause().resume();
            waitForBalance("5.5");
            // An account missing from the server also shows 0.00.
            App.server().accounts.remove("1001");
            controller.pause().resume().pause().resume();
            waitForBalance("0.00");
        } finally {
            // Restores both the balance and the map entry, since the test may have removed it.
            account[1] = balance;
            App.server().accounts.put("1001", account);
        }
    }

    @Test
    public void launchRefreshAppliesOnlyChangedSettings() throws Exception {
        app.home();
        LinphoneProxyConfig account = CoreProvider.getCore().getDefaultProxyConfig();
        // The core's proxy settings are changed between edit() and done().
        account.edit();
        account.setProxy("sip:manual.cyvatec.test");
        account.done();
        // The server settings are the same as before, so the refresh must keep the hand-set proxy.
        relaunchAndRefresh();
        assertEquals("unchanged settings leave the account alone",
                "sip:manual.cyvatec.test", CoreProvider.getCore().getDefaultProxyConfig().getProxy());
        java.util.Properties settings = App.server().serviceCodes.get("39757");
        String mediator = settings.getProperty("mediator");
        try {
            // A changed mediator on the server must replace the proxy on the next launch.
            settings.setProperty("mediator", "sip.cyvatec.test:5070");
            app.close();
            app.launch();
            app.waitUntil(() -> CoreProvider.getCore().getDefaultProxyConfig().getProxy().contains("sip.cyvatec.test:5070"));
        } finally {
            settings.setProperty("mediator", mediator);
        }
        assertFalse(launchStatus());

        // A reply without char_set keeps the stored encryption; one with it fills an empty store.
        SharedPreferences prefs = app.application.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Properties.remove returns an Object, so the old value is cast back to restore it
        // afterwards.
        String charSet = (String) settings.remove("char_set");
        try {
            relaunchAndRefresh();
            // The reply now lacks char_set, yet the SRTP stored by earlier launches stays.
            assertEquals("SRTP", prefs.getString("mediaEncryption", null));
        } finally {
            settings.setProperty("char_set", charSet);
        }
        // With the stored value gone, a reply that has char_set fills it with SRTP again.
        prefs.edit().remove("mediaEncryption").commit();
        relaunchAndRefresh();
        assertEquals("SRTP", prefs.getString("mediaEncryption", null));
    }

    private void relaunchAndRefresh() {
        // The app is relaunched, and the wait ends only when launchStatus turns false.
        app.close();
        app.launch();
        app.waitFor(Home.class);
        app.waitUntil(() -> !launchStatus());
    }

    private boolean launchStatus() {
        // The default is true, so a missing flag counts as a refresh not yet done.
        return app.application.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("launchStatus", true);
    }

    @Test
    public void tabsAndMenu() {
        Home home = app.home();
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals("Call", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Contacts", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        assertEquals("Recent", ((TextView) tabs.getTabAt(2).getCustomView()).getText().toString());
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The Recent tab hides the settings icon and shows clear-log; the Contacts tab does the
        // reverse.
        pager.setCurrentItem(2, false);
        assertEquals(View.GONE, home.findViewById(R.id.image_setting).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.textview_clear_log).getVisibility());
        pager.setCurrentItem(1, false);
        assertEquals(View.VISIBLE, home.findViewById(R.id.image_setting).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.textview_clear_log).getVisibility());

        // Each menu row opens its screen. Finishing that screen and waiting for Home makes Home
        // the top again before the next row is picked.
        pickMenuItem(home, "Account info");
        app.waitFor(Account.class).finish();
        app.waitFor(Home.class);
        pickMenuItem(home, "About");
        app.waitFor(About.class).finish();
        app.waitFor(Home.class);
        pickMenuItem(home, "Recharge");
        app.waitFor(Recharge.class).finish();
        app.waitFor(Home.class);
    }

    @Test
    public void exitDialogNoStaysYesStopsTheService() {
        Home home = app.home();
        pickMenuItem(home, "Exit");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to exit?", ((TextView) dialog.findViewById(R.id.txt_logout)).getText().toString());
        // The no button only closes the dialog and leaves Home running.
        dialog.findViewById(R.id.btn_logout_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        // Pressing back opens the same exit dialog.
        home.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_logout_yes).performClick();
        // Settling lets the service stop before the checks. Yes finishes Home, stops the service
        // and stores exit=true.
        app.settle();
        assertTrue(home.isFinishing());
        assertFalse(OdioLibService.isRunning());
        assertTrue(app.application.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("exit", false));
    }

    @Test
    public void newPushTokenSubscribesToTheAndroidTopicOnAResume() {
        Home home = app.home();
        // A token refresh only sets the FCMRefresh flag; the work itself waits for a later resume.
        Robolectric.buildService(PushTokenService.class).create().get().onTokenRefresh();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(home);
        assertTrue(pref.getBoolean("FCMRefresh", false));
        // After the pause and resume cycles the flag is cleared and the "Android" topic shows in
        // the push client's stored topic set.
        app.controller(home).pause().resume().pause().resume();
        assertFalse(pref.getBoolean("FCMRefresh", true));
        assertTrue(app.application.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getStringSet("subscribed_topics", null).contains("Android"));
    }

    @Test
    public void bluetoothReceiverIsRegisteredOnceAndFollowsTheHeadset() {
        Home home = app.home();
        // A second Home is built and destroyed, yet the application must still hold exactly one
        // BluetoothReceiver.
        Robolectric.buildActivity(Home.class).setup().pause().stop().destroy();
        assertEquals(1, shadowOf(app.application).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.broadcastReceiver instanceof BluetoothReceiver).count());
        AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        // An SCO-connected broadcast turns Bluetooth SCO on in the audio manager.
        app.application.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        app.settle();
        assertTrue(audio.isBluetoothScoOn());
        // A disconnected connection state turns SCO off again.
        app.application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_DISCONNECTED));
        app.settle();
        assertFalse(audio.isBluetoothScoOn());
    }

    /** Opens Home's menu and taps that row. */
    static void pickMenuItem(Home home, String row) {
        // RechargeTest reaches this helper too, as HomeTest.pickMenuItem.
        home.findViewById(R.id.image_setting).performClick();
        App.tap(home, row);
    }
}
