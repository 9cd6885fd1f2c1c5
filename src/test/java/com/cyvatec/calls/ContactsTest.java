/*
 * Tests Home's contacts page against the contacts provider that App installs: list order and
 * repeated numbers, calling, name search, inline number editing, the offline error dialog, and the
 * WRITE_CONTACTS permission flow. Each test reaches the page through contactsPage, which logs in
 * and switches the ViewPager to its second page. rows and row read the RecyclerView's bound
 * children after a forced layout at a fixed size. answer delivers permission results the way
 * Android routes them, through an activity result that the activity passes to the asking fragment.
 */
package com.cyvatec.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvatec.calls.Libs.CoreProvider;
import com.cyvatec.calls.common.AppConfig;
import com.cyvatec.calls.contacts.ContactListFragment;
import com.cyvatec.calls.ui.calling.CallingScreen;
import com.cyvatec.calls.ui.home.Home;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private final App app = new App();

    @After
    public void close() {
        app.close();
    }

    /** Home on the Contacts page, with WRITE_CONTACTS granted or not. */
    private Home contactsPage(boolean granted) {
        // The grant is set before launch, so the page finds the permission already held when it
        // first loads.
        if (granted) shadowOf(app.application).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        Home home = app.home();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Waits for the fragment's static adapter and at least one bound row; without a grant the
        // page stays empty, so there is nothing to wait for.
        if (granted) app.waitUntil(() -> ContactListFragment.adapter != null && rows(home).size() > 0);
        return home;
    }

    private static RecyclerView list(Home home) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // A layout of exactly 720 by 5000 px is tall enough for every contact to be a bound child,
        // since RecyclerView creates children only for rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        return list;
    }

    /** The shown rows as "name|number". */
    private static List<String> rows(Home home) {
        RecyclerView list = list(home);
        List<String> rows = new ArrayList<>();
        // Counts laid-out children, not the adapter's item count, so only rows actually shown are
        // read.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Joins each row's two texts, for example "Carol Chen|(555) 010-0303", with numbers
            // kept as stored.
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + "|" + ((TextView) row.findViewById(R.id.no)).getText());
        }
        return rows;
    }

    private static View row(Home home, String name) {
        RecyclerView list = list(home);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) return row;
        }
        // The failure message lists every shown row, to show what was there instead.
        throw new AssertionError("no row " + name + " in " + rows(home));
    }

    private List<String> storedNumbers(String contactId) {
        // Selects the phone data rows of one contact; "data1" is the column that holds the number.
        Cursor cursor = app.application.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, "contact_id = ?", new String[]{contactId}, null);
        List<String> numbers = new ArrayList<>();
        while (cursor.moveToNext()) numbers.add(cursor.getString(cursor.getColumnIndex("data1")));
        cursor.close();
        return numbers;
    }

    @Test
    public void everyContactIsListedOnceAndOneIsCalled() {
        Home home = contactsPage(true);
        // Expects "Unnamed" first and then names in case-insensitive order, with "bob Baker"
        // between Alice and Carol; Dave Diaz appears twice, once for each of his numbers.
        assertEquals(List.of("Unnamed|+15550100606", "Alice Archer|+15550100101", "bob Baker|+1 555-010-0202",
                "Carol Chen|(555) 010-0303", "Dave Diaz|5550100404", "Dave Diaz|5550100414", "Erin Estes|+15550100505"), rows(home));

        row(home, "Carol Chen").findViewById(R.id.layoutCallView).performClick();
        CallingScreen screen = app.waitFor(CallingScreen.class);
        assertEquals("Carol Chen", ((TextView) screen.findViewById(R.id.text_call_name)).getText().toString());
        // The call dials the number with its punctuation removed: "(555) 010-0303" becomes the
        // user name 5550100303.
        assertEquals("5550100303", CoreProvider.getCore().getCurrentCall().getRemoteAddress().getUserName());
    }

    @Test
    public void searchFiltersByNameAndClearRestores() {
        Home home = contactsPage(true);
        // "AR" matches "Alice Archer" and "Carol" regardless of case, and no other name.
        AppConfig.contactSearchInput.setText("AR");
        assertEquals(List.of("Alice Archer|+15550100101", "Carol Chen|(555) 010-0303"), rows(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.linear_clearSearch).getVisibility());
        home.findViewById(R.id.linear_clearSearch).performClick();
        // Clearing the search brings back all seven rows.
        assertEquals(7, rows(home).size());
        assertEquals(View.GONE, home.findViewById(R.id.linear_clearSearch).getVisibility());
    }

    @Test
    public void editWritesTheNumberWithPlusOnDoneAndAsTypedOnEnter() {
        Home home = contactsPage(true);
        View dave = row(home, "Dave Diaz");
        // A long press on the row's expand area opens its inline number editor.
        dave.findViewById(R.id.layoutExpandView).performLongClick();
        assertEquals(View.VISIBLE, dave.findViewById(R.id.contact_list_edit).getVisibility());
        ((EditText) dave.findViewById(R.id.edit_number)).setText("5550100444");
        dave.findViewById(R.id.edit_contact_done).performClick();
        // Done stores the number with a "+" in front ("5550100444" becomes "+5550100444") and
        // changes only Dave's edited number, leaving 5550100414 as it was.
        assertEquals("only the edited number changes", List.of("+5550100444", "5550100414"), storedNumbers("4"));
        // The list takes up the change later, so this waits rather than asserting at once.
        app.waitUntil(() -> rows(home).contains("Dave Diaz|+5550100444"));

        View bob = row(home, "bob Baker");
        bob.findViewById(R.id.layoutExpandView).performLongClick();
        EditText edit = bob.findViewById(R.id.edit_number);
        edit.setText("5550100222");
        // Enter stores the number as typed, with no "+", and updates the row and closes the editor
        // without any wait.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(List.of("5550100222"), storedNumbers("2"));
        assertEquals("5550100222", ((TextView) bob.findViewById(R.id.no)).getText().toString());
        assertEquals(View.GONE, bob.findViewById(R.id.contact_list_edit).getVisibility());
    }

    @Test
    public void offlineCallShowsTheNetworkErrorDialogThatOnlyOkCloses() {
        Home home = contactsPage(true);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row(home, "Alice Archer").findViewById(R.id.layoutCallView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.network_connection_error),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.onBackPressed();
        // Back does not close the error dialog; only its OK button does.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok_butn).performClick();
        assertFalse(dialog.isShowing());
        // No call is placed while offline.
        assertEquals(0, CoreProvider.getCore().getCallsNb());
    }

    @Test
    public void permissionAskedOnOpenDeniedThenGranted() {
        Home home = contactsPage(false);
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_contact_Not).getVisibility());
        home.findViewById(R.id.btn_goto_settings).performClick();
        app.settle();
        // The settings intent names no component, so App records it in outside instead of starting
        // an activity.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.outside.get(app.outside.size() - 1).getAction());

        // Denied and not to be asked again: the dialog leads to the settings.
        deny(home, false);
        Dialog settings = ShadowDialog.getLatestDialog();
        // With no rationale to show, the dialog's button reads SETTINGS.
        assertEquals(home.getString(R.string.settings_capital), ((TextView) settings.findViewById(R.id.submit_butn)).getText().toString());

        // Opened again, the page asks again; denied, the rationale's OK asks again, and the grant loads the list.
        app.close();
        app.launch();
        // The account is still stored from the login, so the launch goes straight to Home.
        Home again = app.waitFor(Home.class);
        deny(again, true);
        Dialog rationale = ShadowDialog.getLatestDialog();
        // With a rationale to show, the dialog's button reads OK instead.
        assertEquals(home.getString(R.string.ok), ((TextView) rationale.findViewById(R.id.submit_butn)).getText().toString());
        rationale.findViewById(R.id.submit_butn).performClick();
        // The grant is also set on the application, so a later permission check agrees with the
        // GRANTED answer.
        shadowOf(app.application).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        answer(again, PackageManager.PERMISSION_GRANTED);
        // Exactly seven rows means the grant loaded the full list.
        app.waitUntil(() -> ContactListFragment.adapter != null && rows(again).size() == 7);
    }

    private void deny(Home home, boolean rationale) {
        // The rationale flag decides which dialog follows a denial: false leads to the settings
        // dialog, true to the rationale dialog.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS, rationale);
        answer(home, PackageManager.PERMISSION_DENIED);
    }

    /** Answers the app's last ask as Android does: a result to the activity, which hands it to the fragment that asked. */
    private void answer(Home home, int result) {
        // Lets the app's permission request reach the shadow before it is read.
        app.settle();
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        // The activity asks for the fragment: the fragment's index above the request code's 16 bits.
        assertEquals(200, ask.requestCode & 0xffff);
        assertEquals(List.of(Manifest.permission.WRITE_CONTACTS), List.of(ask.requestedPermissions));
        // reduce keeps the last recorded permission intent, which is the ask being answered.
        Intent asked = app.outside.stream().filter(intent -> PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()))
                .reduce((first, last) -> last).get();
        // Hands over the names and results as an activity result, which the activity turns into
        // the fragment's permission callback.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, ask.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }
}
