/*
 * Tops up the account through Home's Recharge screen against the harness's server and checks the
 * toasts and the server-side balance. The balance is kept in the server's shared account array, so
 * each test restores it in finally.
 */
package com.cyvatec.calls;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.cyvatec.calls.common.AppPreferences;
import com.cyvatec.calls.ui.Recharge.Recharge;
import com.cyvatec.calls.ui.home.Home;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    private final App app = new App();

    @After
    public void close() {
        app.close();
    }

    private void recharge(Home home, String card, String expectedToast) {
        HomeTest.pickMenuItem(home, "Recharge");
        Recharge recharge = app.waitFor(Recharge.class);
        ((EditText) recharge.findViewById(R.id.txt_cardNumber)).setText(card);
        // Clears earlier toasts so a toast from a previous recharge cannot end the wait.
        ShadowToast.reset();
        // The button with id btnclearLog sends the recharge.
        recharge.findViewById(R.id.btnclearLog).performClick();
        app.waitUntil(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
        recharge.finish();
        app.waitFor(Home.class);
    }

    @Test
    public void cardValueIsAddedToTheBalance() {
        Home home = app.home();
        String[] account = App.server().accounts.get("1001");
        String balance = account[1];
        try {
            recharge(home, "5555000011", "Recharge Success.");
            // Card 5555000011 adds 10, so 12.3456 becomes 22.3456 with the currency suffix kept.
            assertEquals("22.3456 USD", account[1]);
        } finally {
            account[1] = balance;
        }
    }

    @Test
    public void emptyUsedCardAndWrongPasswordFail() {
        Home home = app.home();
        String[] account = App.server().accounts.get("1001");
        String balance = account[1];
        try {
            // An empty card number is refused before anything is sent.
            recharge(home, "", "Enter a valid card number");
            recharge(home, "9999000022", "Recharge Success.");
            // A card that was already used fails the second time.
            recharge(home, "9999000022", "Recharge Failed.");
            AppPreferences prefs = new AppPreferences(app.application);
            // The editor field is set before use, then a wrong authKey is written straight into
            // the preference store.
            prefs.editor = prefs.sharedPreferences.edit();
            prefs.editor.putString("authKey", "wrong").commit();
            recharge(home, "1234567890", "Recharge Failed.");
            // Only the one 9999000022 top-up succeeded, so the balance is 12.3456 + 2.5. split
            // drops " USD", and the 1e-9 delta absorbs floating-point error.
            assertEquals(12.3456 + 2.5, Double.parseDouble(account[1].split(" ")[0]), 1e-9);
        } finally {
            account[1] = balance;
        }
    }
}
