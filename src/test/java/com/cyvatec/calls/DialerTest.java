/*
 * Drives the home dial pad the way a user would, by clicking key views by id, and checks the typed
 * number, the call screen, the call core and the stored call log. Every test builds its own App
 * harness and closes it afterwards, and the call log appears both in the static
 * LauncherActivity.callLogs list and in the call_log table. Most checks read state through static
 * fields such as AppConfig.dialNumberInput, so they see whichever Home last set those fields.
 */
package com.cyvatec.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;

import com.cyvatec.calls.Libs.CoreProvider;
import com.cyvatec.calls.common.AppConfig;
import com.cyvatec.calls.contacts.RecentCallFragment;
import com.cyvatec.calls.data.local.CallLogDatabase;
import com.cyvatec.calls.ui.calling.CallingScreen;
import com.cyvatec.calls.ui.home.Home;
import com.cyvatec.calls.ui.launcher.LauncherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts with a fresh harness
     * that close() tears down.
     */
    private final App app = new App();

    @After
    public void close() {
        app.close();
    }

    /**
     * Indexed by digit value, so KEYS[3] is layout_digitThree.
     */
    private static final int[] KEYS = {R.id.layout_digitZero, R.id.layout_digitOne, R.id.layout_digitTwo,
            R.id.layout_digitThree, R.id.layout_digitFour, R.id.layout_digitFive, R.id.layout_digitSix,
            R.id.layout_digitSeven, R.id.layout_digitEight, R.id.layout_digitNine};

    private static void dial(Home home, String keys) {
        for (char key : keys.toCharArray()) {
            // Digits map through key - '0', so '7' becomes KEYS[7]. Any character other than a
            // digit, '*' or '#' gives an index outside 0..9 and throws
            // ArrayIndexOutOfBoundsException; for example, '+' gives -5.
            int id = key == '*' ? R.id.layout_digitStar : key == '#' ? R.id.layout_digitHash : KEYS[key - '0'];
            home.findViewById(id).performClick();
        }
    }

    private static String number() {
        // Reads the shared static input rather than a view of the given Home, so it shows the
        // field of the latest Home.
        return AppConfig.dialNumberInput.getText().toString();
    }

    @Test
    public void dialedCallOpensTheCallScreenAndHangingUpLogsIt() throws Exception {
        Home home = app.home();
        dial(home, "555010");
        // With a number typed, the call button places a call instead of redialling.
        home.findViewById(R.id.img_call_button).performClick();
        CallingScreen screen = app.waitFor(CallingScreen.class);
        LinphoneCall call = CoreProvider.getCore().getCurrentCall();
        assertEquals("555010", call.getRemoteAddress().getUserName());
        assertEquals("555010", ((TextView) screen.findViewById(R.id.text_call_number)).getText().toString());
        // The call screen is expected to be started for a result, and its request code must be 19.
        assertEquals(19, shadowOf(home).getNextStartedActivityForResult().requestCode);
        // The listener is a private field, so the test reaches it by reflection.
        Field orientation = Home.class.getDeclaredField("orientationListener");
        orientation.setAccessible(true);
        ((OrientationEventListener) orientation.get(home)).onOrientationChanged(100);
        // Home is expected to turn the 100 degrees fed to the listener into a device rotation of
        // 270 on the core.
        assertEquals("the core gets the opposite turn", 270, CoreProvider.getCore().getDeviceRotation());
        // Delivers a new intent to the running Home while the call is still up.
        app.controller(home).newIntent(new Intent());
        assertEquals("a new intent during a call reopens the call screen",
                CallingScreen.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Hanging up returns to Home with no calls left. The number then lands first in the
        // in-memory log list and as one row of the call_log table.
        screen.findViewById(R.id.layout_hangup).performClick();
        app.waitFor(Home.class);
        assertEquals(0, CoreProvider.getCore().getCallsNb());
        assertEquals("555010", LauncherActivity.callLogs.get(0).number);
        // Opens its own helper on the same context and closes it after counting, so no extra
        // connection is left open.
        CallLogDatabase db = new CallLogDatabase(home);
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "call_log"));
        db.close();
    }

    @Test
    public void keypadInsertsAtTheCursorAndDeletes() throws Exception {
        Home home = app.home();
        dial(home, "555010");
        assertEquals("555010", number());
        // Backspace with no placed cursor removes the last character, so 555010 becomes 55501.
        home.findViewById(R.id.img_dailerBackSpace).performClick();
        assertEquals("55501", number());
        // A tap at the start of the field puts the cursor there.
        float x = 0;
        // A matching down and up pair is sent so the field handles a full tap at x = 0 and puts
        // the cursor before the first digit.
        AppConfig.dialNumberInput.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        AppConfig.dialNumberInput.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        // The key goes in at the cursor, which is index 0 here, rather than at the end.
        dial(home, "7");
        assertEquals("755501", number());
        // After the insert the cursor sits after the 7, so the 8 goes in at index 1.
        dial(home, "8");
        assertEquals("the cursor follows the key", "7855501", number());
        // A long press on zero is expected to type a '+', so '+', '*' and '#' appear together.
        home.findViewById(R.id.layout_digitZero).performLongClick();
        dial(home, "*#");
        // The current text is the failure message, so a failed check shows what was typed.
        assertTrue(number(), number().contains("+*#"));

        // A long press on backspace clears the whole field, and an empty field hides backspace.
        home.findViewById(R.id.img_dailerBackSpace).performLongClick();
        assertEquals("", number());
        assertEquals(View.GONE, home.findViewById(R.id.img_dailerBackSpace).getVisibility());

        ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("number", "+4412"));
        // A long press on the field opens a menu, and App.tap picks its row by its label text.
        AppConfig.dialNumberInput.performLongClick();
        App.tap(home, "PASTE");
        // Pasting into the empty field gives exactly the clipboard text and shows backspace again.
        assertEquals("+4412", number());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_dailerBackSpace).getVisibility());
    }

    @Test
    public void callButtonRedialsAnswersAndRefusesBadAddresses() throws Exception {
        Home home = app.home();
        // With no call log and an empty field, the call button changes nothing.
        home.findViewById(R.id.img_call_button).performClick();
        assertEquals("no log: the field stays empty", "", number());

        // Starts an incoming call, which the call button then answers until media streams run.
        CoreProvider.getCore().receiveCall("sip:2002@sip.cyvatec.test");
        home.findViewById(R.id.img_call_button).performClick();
        assertEquals(LinphoneCall.State.StreamsRunning, CoreProvider.getCore().getCurrentCall().getState());
        // Settling lets the ended call reach the log, which stores the user part 2002 of the
        // remote address.
        CoreProvider.getInstance().terminateCall();
        app.settle();
        assertEquals("2002", LauncherActivity.callLogs.get(0).number);

        // With an empty field the button only fills in the newest log number and does not call.
        home.findViewById(R.id.img_call_button).performClick();
        assertEquals("an empty field takes the newest log's number", "2002", number());
        dial(home, "1");
        assertEquals("a key after a redial is appended", "20021", number());

        // setText skips the keypad, so the invalid text reaches the call path as it is.
        AppConfig.dialNumberInput.setText("abc");
        home.findViewById(R.id.img_call_button).performClick();
        assertEquals(0, CoreProvider.getCore().getCallsNb());
        assertEquals("Wrong destination address: abc", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearLogAsksAndEmptiesListAndTable() {
        Home home = app.home();
        dial(home, "555010");
        home.findViewById(R.id.img_call_button).performClick();
        app.waitFor(CallingScreen.class).findViewById(R.id.layout_hangup).performClick();
        app.waitFor(Home.class);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        app.settle();
        assertEquals(1, RecentCallFragment.adapter.getItemCount());
        assertEquals(View.GONE, RecentCallFragment.emptyView.getVisibility());

        // Clearing asks first, and only the yes button empties the list, the adapter and the table
        // and shows the empty view.
        home.findViewById(R.id.textview_clear_log).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_logout_yes).performClick();
        assertEquals(0, LauncherActivity.callLogs.size());
        assertEquals(0, RecentCallFragment.adapter.getItemCount());
        assertEquals(View.VISIBLE, RecentCallFragment.emptyView.getVisibility());
        CallLogDatabase db = new CallLogDatabase(home);
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "call_log"));
        db.close();
    }

    @Test
    public void serviceCodeSendsTheInitRequestAndReprovisions() {
        Home home = app.home();
        // A number of the form *999# is handled as a service code, so the call button places no
        // call.
        dial(home, "*999#");
        home.findViewById(R.id.img_call_button).performClick();
        assertEquals(0, CoreProvider.getCore().getCallsNb());
        // String.valueOf turns a missing toast into "null", which fails the prefix check, so the
        // wait keeps polling.
        app.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("New VoxLine settings received"));
        // Once the reply is handled, the newest dialog is expected to be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
