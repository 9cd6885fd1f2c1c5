/*
 * Loads every phone-number row from the Android contacts provider through a CursorLoader and turns
 * it into ContactItem entries in the shared Home.items list. Rows whose number repeats the row
 * just before them are skipped, and the result is shown in a RecyclerView through the inner
 * ContactAdapter. The adapter filters by name from the search box, lets the user rewrite a number
 * inline and saves it back to the provider, and hands a tapped contact to Home to start a call.
 * Loading only starts once WRITE_CONTACTS is granted, either at view creation or in the
 * permission-result callback for request code 200. State is shared through static fields on
 * AppConfig and Home and the static adapter, so other screens see the same list and search views.
 */
package com.cyvatec.calls.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cyvatec.calls.R;
import com.cyvatec.calls.common.AppConfig;
import com.cyvatec.calls.common.NetworkChecker;
import com.cyvatec.calls.model.ContactItem;
import com.cyvatec.calls.ui.home.Home;
import com.cyvatec.calls.utils.NetworkErrorDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Fragment for the contact list; it registers itself as the loader callback for loader id 0 on the
 * activity's loader manager.
 */
@SuppressLint("DefaultLocale")
public final class ContactListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks {
    private static final String[] projection = new String[]{
            "contact_id",
            "display_name",
            "data1"
    };
    /**
     * Fallback pictures for contacts without a photo, picked by list position modulo the list size
     * (six entries) in onBindViewHolder.
     */
    private static List<Integer> avatarResIds = Arrays.asList(R.drawable.contact_avatar_2,
            R.drawable.contact_avatar_1,
            R.drawable.contact_avatar_2,
            R.drawable.contact_avatar_3,
            R.drawable.contact_avatar_1,
            R.drawable.contact_avatar_2
    );

    /**
     * Static so the search watcher and other classes reach the current adapter; it stays null
     * until a load yields at least one row, and each later non-empty load replaces it.
     */
    public static ContactAdapter adapter;
    boolean permissionGranted;
    RecyclerView recyclerView;
    LinearLayout noContactsView, clearSearchView;
    Button settingsButton;
    /**
     * Column names read from each phone row of the loader cursor; idColumn is also the contact id
     * used to select the row when a number is edited.
     */
    String nameColumn = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY;
    String numberColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
    String photoColumn = ContactsContract.Contacts.PHOTO_THUMBNAIL_URI;
    String idColumn = ContactsContract.Contacts.Entity.CONTACT_ID;
    /**
     * Number of the previous cursor row, compared against in onLoadFinished to drop consecutive
     * repeats; it is a field, so it keeps its value from one load to the next.
     */
    String previousNumber = "";
    /**
     * Set to the visible fragment in onResume.
     */
    private static ContactListFragment instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        // Resets the shared cursor offset each time the view is built.
        AppConfig.cursorOffset = 0;
        noContactsView = (LinearLayout) view.findViewById(R.id.txt_contact_Not);
        settingsButton = (Button) view.findViewById(R.id.btn_goto_settings);
        // Loading waits for WRITE_CONTACTS; without it the empty-state view is shown and the
        // permission is requested, and onRequestPermissionsResult starts the loader once it is
        // granted.
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                // initLoader reuses an existing loader with id 0 if there is one, so a rebuilt
                // view receives the loaded cursor again rather than querying anew; any exception
                // here is swallowed and the empty view stays as laid out.
                getActivity().getSupportLoaderManager().initLoader(0, null, this);
                noContactsView.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        } else {
            noContactsView.setVisibility(View.VISIBLE);
            // Request code 200 must match the case handled in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 200);
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        AppConfig.adsEnabled=true;

        // The search box and bar are published through AppConfig so code outside this fragment can
        // read or change them.
        AppConfig.contactSearchInput = (EditText) view.findViewById(R.id.edt_search_contact);
        AppConfig.contactSearchBar = (LinearLayout) view.findViewById(R.id.searchView);
        clearSearchView = (LinearLayout) view.findViewById(R.id.linear_clearSearch);

        // Opens this app's system settings page, where the user can grant the permission by hand
        // after refusing it.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // The "package:" scheme plus the package name is the data URI the app-details
                // settings screen expects.
                i.setData(Uri.parse("package:" + getContext().getPackageName()));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            }
        });
        // Returning false lets the touch continue to the EditText, so it still gains focus and
        // places the cursor.
        AppConfig.contactSearchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppConfig.contactSearchInput.setCursorVisible(true);
                return false;
            }
        });
        AppConfig.contactSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear button is visible only while the box holds text.
                if (s.length() > 0) {
                    clearSearchView.setVisibility(View.VISIBLE);
                } else {
                    clearSearchView.setVisibility(View.GONE);
                }

                // Every keystroke sets this shared Home flag before filtering.
                Home.isCalling = true;
                // The adapter is null until the first non-empty load, so filtering before then
                // would throw; the catch turns that into a no-op.
                try {
                    adapter.filter(String.valueOf(s));
                } catch (Exception ignored) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clears the query, restores the full list and hides the soft keyboard; nothing happens if
        // the box is already empty.
        clearSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (AppConfig.contactSearchInput.length() > 0) {
                        // Setting empty text also fires onTextChanged, which hides the clear
                        // button and filters with an empty query.
                        AppConfig.contactSearchInput.setText("");
                        adapter.filter("");
                        // Keyboard hiding needs a focused view's window token, so it is skipped
                        // when nothing has focus.
                        View view1 = getActivity().getCurrentFocus();
                        if (view1 != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Kept in a static field so the fragment can be reached without a reference to it.
        this.instance = this;
        // Hides any soft keyboard left open when the tab comes back into view.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every phone-number data row with all columns and sorts case-insensitively by
        // display name, so rows of the same contact with the same number tend to be adjacent,
        // which the duplicate check in onLoadFinished relies on.
        return new CursorLoader(getContext(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "upper(display_name) ASC");
    }

    @Override
    public final void onLoadFinished(Loader loader, Object obj) {

        final Cursor cursor = (Cursor) obj;
        StringBuilder stringBuilder = new StringBuilder();
        // Home.items is refilled from scratch on every load; the adapter later wraps this same
        // list object.
        Home.items.clear();
        Uri uri = null;
        // Walks the cursor from its current position, one ContactItem per phone row that survives
        // the repeat check.
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(nameColumn));
            String number = cursor.getString(cursor.getColumnIndex(numberColumn));
            String photo = cursor.getString(cursor.getColumnIndex(photoColumn));
            String id = cursor.getString(cursor.getColumnIndex(idColumn));
            // A missing thumbnail leaves photoUri null, which makes onBindViewHolder fall back to
            // a stock avatar.
            if (photo != null) {
                try {
                    uri = Uri.parse(photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                uri = null;
            }
            // a row is added unless its number repeats the previous row's
            if (previousNumber.equals("") || !number.equals(previousNumber)) {
                // Example: numbers "555", "555", "777" in a row give two items; the second "555"
                // fails this check. A row whose number is empty while previousNumber is also empty
                // passes the outer test but fails this one, so it is dropped.
                if (!number.equals(previousNumber)) {
                    ContactItem contactItem = new ContactItem();
                    contactItem.name = name;
                    contactItem.number = number;
                    contactItem.contactId = id;
                    contactItem.selected = false;
                    contactItem.photoUri = uri;
                    Home.items.add(contactItem);
                }
            }

            // Updated for every row, including skipped ones, so only back-to-back repeats are
            // removed and a number seen earlier but not on the row just before is added again.
            previousNumber = number;
        }
        // When the load produces no rows, the previous adapter and RecyclerView setup are left in
        // place.
        if (Home.items.size() != 0) {
            // A new adapter is built per load; it snapshots the list at this moment as its
            // unfiltered contents.
            adapter = new ContactAdapter(Home.items);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // Fixed size and a 20-view cache reduce layout and rebinding work while scrolling long
            // lists.
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 200, the WRITE_CONTACTS request, is handled; an empty result array,
        // which happens when the request is interrupted, does nothing.
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0) {
                    permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (permissionGranted) {
                        // Starts the same loader id 0 that onCreateView would have started had the
                        // permission been present.
                        getActivity().getSupportLoaderManager().initLoader(0, null, this);


                    } else {
                        //permission denied
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // When the system says a rationale should be shown, the dialog's OK
                            // button asks for the permission again.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                                final Dialog dialog = new Dialog(getContext());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.permission_infoalert);
                                TextView body = (TextView) dialog.findViewById(R.id.body);
                                Button submit = (Button) dialog.findViewById(R.id.submit_butn);
                                body.setText(getResources().getString(R.string.PermissionDes));
                                submit.setText(getResources().getString(R.string.ok));
                                submit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.cancel();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(
                                                    new String[]{Manifest.permission.WRITE_CONTACTS},
                                                    200);
                                        }

                                    }
                                });
                                dialog.show();

                            } else {
                                // Otherwise asking again would not bring up the system prompt, so
                                // the dialog's button sends the user to the app's settings page
                                // instead.
                                final Dialog dialog = new Dialog(getContext());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.permission_infoalert);
                                TextView body = (TextView) dialog.findViewById(R.id.body);
                                Button submit = (Button) dialog.findViewById(R.id.submit_butn);
                                body.setText(getResources().getString(R.string.PermissionDes));
                                submit.setText(getResources().getString(R.string.settings_capital));
                                submit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View perm) {
                                        dialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.setAction(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",
                                                getContext().getPackageName(), null);
                                        intent.setData(uri);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Read and write URI grants are given to the calling
                                        // package for the settings URI before the settings
                                        // activity starts.
                                        getActivity().grantUriPermission(getActivity().getCallingPackage(), uri,
                                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        getContext().startActivity(intent);
                                    }
                                });
                                dialog.show();
                            }

                        }
                    }

                }

                break;
        }
    }


    /**
     * Adapter over a list that it filters in place; originalItems keeps the full set so filtering
     * can be undone.
     */
    public final class ContactAdapter extends RecyclerView.Adapter {

        public List<ContactItem> items;
        private ArrayList<ContactItem> originalItems;

        public ContactAdapter(List<ContactItem> items) {
            // The list is held by reference, not copied, so filtering changes the caller's list
            // too, which is Home.items when built from onLoadFinished.
            this.items = items;
            originalItems = new ArrayList<ContactItem>();
            originalItems.addAll(this.items);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_contact, parent, false);
            return new ContactViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final ContactViewHolder holder = (ContactViewHolder) viewHolder;
            // Holders are recycled, so an edit panel opened on an earlier row must be closed on
            // each bind.
            holder.editContainer.setVisibility(View.GONE);

            final ContactItem item = items.get(position);
            // A row whose display name is the same text as its number is shown as "Unnamed".
            if (item.name.equals(item.number)) {
                holder.nameView.setText("Unnamed");
            } else
                holder.nameView.setText(item.name);
            holder.numberView.setText(item.number);
            holder.numberEdit.setText(item.number);
            holder.mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            // A long press toggles the inline number editor, except on rows shown with number
            // "111" or name "Sample Helpdesk", which can't be edited; the checks read the
            // displayed text, not the item.
            holder.expandView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!holder.numberView.getText().toString().equalsIgnoreCase("111")) {
                        if (!holder.nameView.getText().toString().equalsIgnoreCase("Sample Helpdesk")) {
                            if (holder.editContainer.getVisibility() == View.GONE) {
                                holder.editContainer.setVisibility(View.VISIBLE);
                            } else {
                                holder.editContainer.setVisibility(View.GONE);
                            }

                        }
                    }
                    // Returning false leaves the long press unconsumed, so other handlers on the
                    // view still see it.
                    return false;
                }
            });

            holder.numberEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter or D-pad center on key-down saves the edited number as typed, without
                    // the '+' prefixing done by the Done button.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                if (holder.numberEdit.getText().toString().trim().length() > 0) {
                                    String phoneId = item.contactId;
                                    String number = holder.numberEdit.getText().toString().trim();
                                    // The selection matches only the edited phone-number row of
                                    // this contact, so its other numbers keep their values.
                                    String where =
                                            ContactsContract.Data.CONTACT_ID + " = ? AND " +
                                                    ContactsContract.Data.MIMETYPE + " = ? AND " +
                                                    ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
                                    // The old number comes from item.number, so the selection
                                    // finds the row as it was before this edit; if no row matches,
                                    // the update changes nothing.
                                    String[] params = new

                                            String[]{phoneId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, item.number};

                                    try {
                                        ContentProviderOperation update =
                                                ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                                        .withSelection(where, params)
                                                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                                                        .build();
                                        ArrayList<ContentProviderOperation> listOperation = new ArrayList<ContentProviderOperation>();
                                        listOperation.add(update);
                                        // The provider stores the trimmed text; a failure is only
                                        // printed, and the on-screen item is updated regardless.
                                        getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, listOperation);


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The item keeps the untrimmed text, so it can differ from the
                                    // stored value by surrounding spaces; this path does not
                                    // reload the list.
                                    item.number = holder.numberEdit.getText().toString();
                                    holder.numberView.setText(item.number);
                                    holder.editContainer.setVisibility(View.GONE);
                                    holder.doneButton.setBackgroundResource(R.drawable.background_gery);
                                    View view = getActivity().getCurrentFocus();
                                    if (view != null) {
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                    }


                                }
                                // The Enter key is consumed even when the box is blank, so it
                                // never reaches the EditText.
                                return true;
                        }
                    }
                    // Key-up events and all other keys pass through to the EditText.
                    return false;
                }
            });
            holder.doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    String numberRegex = holder.numberEdit.getText().toString();
                    if (numberRegex.trim().length() > 0) {
                        String phoneId = item.contactId;
                        // Saved numbers always start with '+': "441234" is written as "+441234",
                        // and "+441234" is written unchanged. The check reads the untrimmed text,
                        // so " 123" becomes "+ 123".
                        String number = "+";
                        if (numberRegex.charAt(0) != '+')
                            number += holder.numberEdit.getText().toString();
                        else
                            number = holder.numberEdit.getText().toString();
                        String where =
                                ContactsContract.Data.CONTACT_ID + " = ? AND " +
                                        ContactsContract.Data.MIMETYPE + " = ? AND " +
                                        ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
                        // As in the key handler, the old number from item.number selects the
                        // provider row to change.
                        String[] params = new String[]{phoneId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, item.number};

                        try {
                            ContentProviderOperation update =
                                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                            .withSelection(where, params)
                                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                                            .build();
                            ArrayList<ContentProviderOperation> listOperation = new ArrayList<ContentProviderOperation>();
                            listOperation.add(update);
                            getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, listOperation);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The item and row show the text without the added '+', but the loader
                        // restart that follows reloads from the provider, so the rebuilt list
                        // shows the stored value.
                        item.number = holder.numberEdit.getText().toString();
                        holder.numberView.setText(item.number);
                        holder.editContainer.setVisibility(View.GONE);
                        // Restarting loader 0 runs a fresh query; onLoadFinished then rebuilds
                        // Home.items and installs a new adapter.
                        getActivity().getSupportLoaderManager().restartLoader(0, null, ContactListFragment.this);
                        holder.doneButton.setBackgroundResource(R.drawable.background_gery);
                        View view = getActivity().getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                    }
                }
            });

            try {

                if (item.photoUri != null) {
                    Picasso.with(getContext()).load(item.photoUri).into(holder.photoView, null);
                } else {
                    // Example: position 7 gives 7 % 6 = 1, which selects contact_avatar_1;
                    // positions 0 and 6 both get contact_avatar_2.
                    int avatarId = position % avatarResIds.size();
                    Picasso.with(getContext()).load(avatarResIds.get(avatarId).intValue()).into(holder.photoView, null);
                }
            } catch (OutOfMemoryError e) {
                // If loading the image runs out of memory, a fixed avatar is set directly instead.
                holder.photoView.setImageDrawable(ContextCompat
                        .getDrawable(getActivity(), R.drawable.contact_avatar_1));
                e.printStackTrace();
            }

            // Reads the item at the position captured at bind time; a connected device hands the
            // contact to Home, otherwise an error dialog is shown.
            holder.callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkChecker networkChecker = new NetworkChecker(getContext());
                    boolean enabled = networkChecker.isConnected();
                    if (enabled) {
                        Home.isVisible = false;
                        AppConfig.callingEnabled = false;
                        // A contact without a photo passes an empty string rather than null as the
                        // image URI.
                        String imgUri = items.get(position).photoUri == null ? "" : items.get(position).photoUri.toString();
                        Home.getInstance().setCallTarget(items.get(position).number, items.get(position).name, imgUri);

                    } else {
                        // NetworkErrorDialog only carries the context, title and message here; the
                        // dialog itself is built below from those fields.
                        NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog(getContext(),
                                getResources().getString(R.string.network_connection_error),
                                getResources().getString(R.string.network_connection_error_mgs));
                        Dialog dialog = new Dialog(networkErrorDialog.context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_networkerrorpopup);
                        // The dialog can't be dismissed by back or an outside touch, so the OK
                        // button, handled by NetworkErrorDialog.OkButtonListener, is the way out.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        TextView titleView = (TextView) dialog.findViewById(R.id.title);
                        TextView bodyView = (TextView) dialog.findViewById(R.id.body);
                        titleView.setText(networkErrorDialog.title);
                        bodyView.setText(networkErrorDialog.message);
                        ((Button) dialog.findViewById(R.id.ok_butn)).setOnClickListener(
                                new NetworkErrorDialog.OkButtonListener(networkErrorDialog, dialog));
                        dialog.show();

                    }
                }
            });

        }

        @Override
        public final int getItemCount() {
            return items.size();
        }


        /**
         * Rebuilds the shown list from originalItems: an empty query restores every contact,
         * otherwise only names containing the query, compared in lower case with the default
         * locale. Example: "an" keeps "Anna" and "Dan" but drops "Bob". The query is not trimmed,
         * so a trailing space must match too.
         */
        public final void filter(String charSequence) {
            String trim = charSequence.toLowerCase(Locale.getDefault());
            // Clearing this list also clears Home.items when the adapter wraps it, so other
            // readers see the filtered contents.
            items.clear();
            if (trim.length() == 0) {
                items.addAll(originalItems);
            } else {
                for (ContactItem contactItem : originalItems) {
                    // A null name here would throw, since names are lower-cased without a check.
                    if (contactItem.name.toLowerCase(Locale.getDefault()).contains(trim)) {
                        items.add(contactItem);
                    }
                }
            }
            // The whole list is redrawn because filtering can add and remove rows anywhere.
            notifyDataSetChanged();

        }

        /**
         * Looks up each row's views once when the holder is created, so binding only sets text,
         * images and listeners.
         */
        public final class ContactViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView, numberView;
            ImageView photoView;
            LinearLayout contactListView, editContainer, doneButton;
            RelativeLayout callView, expandView;
            EditText numberEdit;
            RelativeLayout mainLayout;

            public ContactViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.name);
                numberView = (TextView) view.findViewById(R.id.no);
                photoView = (ImageView) view.findViewById(R.id.pic);
                contactListView = (LinearLayout) view.findViewById(R.id.contact_list);
                editContainer = (LinearLayout) view.findViewById(R.id.contact_list_edit);
                numberEdit = (EditText) view.findViewById(R.id.edit_number);
                doneButton = (LinearLayout) view.findViewById(R.id.edit_contact_done);
                expandView = (RelativeLayout) view.findViewById(R.id.layoutExpandView);
                callView = (RelativeLayout) view.findViewById(R.id.layoutCallView);
                mainLayout = (RelativeLayout) view.findViewById(R.id.realtiveLayout_Mainid);
            }

        }


    }

}
