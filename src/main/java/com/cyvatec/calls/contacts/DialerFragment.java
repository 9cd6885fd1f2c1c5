/*
 * Runs a phone keypad screen. onCreateView builds the keypad, plays a DTMF tone for each digit key
 * and edits a dial-number field at a tracked cursor. The call button does one of four things: it
 * answers a pending incoming call, places an outgoing call through CoreProvider, sends an init
 * request for a service code, or refills the field from the newest call log entry. The field, the
 * backspace panel and the cursor offset are kept in AppConfig static fields, so every listener and
 * insertDigit work on the same objects. The cursor is also saved as the string "pos" in the
 * default shared preferences through savePreference and getPreference, and the key, backspace and
 * redial paths all read and rewrite it. onResume reads the views that onCreateView stores in
 * AppConfig.
 */
package com.cyvatec.calls.contacts;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvatec.calls.Libs.AccountStore;
import com.cyvatec.calls.Libs.CoreProvider;
import com.cyvatec.calls.R;
import com.cyvatec.calls.common.AppConfig;
import com.cyvatec.calls.common.AppPreferences;
import com.cyvatec.calls.data.networks.APIService;
import com.cyvatec.calls.model.calllog.CallLogEntry;
import com.cyvatec.calls.network.ServiceRequest;
import com.cyvatec.calls.ui.launcher.LauncherActivity;
import com.cyvatec.calls.utils.menu.ContextMenu;
import com.cyvatec.calls.utils.menu.MenuItem;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.mediastream.Log;

import retrofit2.Retrofit;

public final class DialerFragment extends Fragment {
    /**
     * Set to the raw field text, before any characters are filtered out, each time an outgoing
     * call is placed from this screen.
     */
    public static String lastDialedNumber = "";
    /**
     * Replaced by the current fragment on every onCreateView, so it refers to the fragment whose
     * view was created most recently.
     */
    private static DialerFragment instance;
    LinearLayout digitOneLayout;
    LinearLayout digitTwoLayout;
    LinearLayout digitThreeLayout;
    LinearLayout digitFourLayout;
    LinearLayout digitFiveLayout;
    LinearLayout digitSixLayout;
    LinearLayout digitSevenLayout;
    LinearLayout digitEightLayout;
    LinearLayout digitNineLayout;
    LinearLayout digitStarLayout;
    LinearLayout digitZeroLayout;
    LinearLayout digitHashLayout;
    LinearLayout callButtonLayout;
    AppPreferences prefs;
    AccountStore accountStore;
    /**
     * Created in onCreateView and released in onDestroyView. Each digit key stops the tone still
     * playing before it starts its own, so fast presses never overlap.
     */
    private ToneGenerator toneGenerator;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;

        View view = inflater.inflate(R.layout.fragment_dialer, container, false);

        this.prefs = new AppPreferences(this.getActivity());
        this.accountStore = AccountStore.getInstance();
        AppConfig.callAdsEnabled = true;
        // Asks the system to keep the soft keyboard hidden whenever this window gets input focus.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Only when ads are enabled, the keyboard is also closed explicitly, using the window
        // token of the contact search field held in AppConfig. That field must already be
        // assigned, or reading its token throws here.
        if (AppConfig.adsEnabled) {
            Context activity = getActivity();
            IBinder windowToken = AppConfig.contactSearchInput.getWindowToken();
            Log.e("TAG ", "KeyBoard hiding");
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
        }


        this.digitOneLayout = (LinearLayout) view.findViewById(R.id.layout_digitOne);
        this.digitTwoLayout = (LinearLayout) view.findViewById(R.id.layout_digitTwo);
        this.digitThreeLayout = (LinearLayout) view.findViewById(R.id.layout_digitThree);
        this.digitFourLayout = (LinearLayout) view.findViewById(R.id.layout_digitFour);
        this.digitFiveLayout = (LinearLayout) view.findViewById(R.id.layout_digitFive);
        this.digitSixLayout = (LinearLayout) view.findViewById(R.id.layout_digitSix);
        this.digitSevenLayout = (LinearLayout) view.findViewById(R.id.layout_digitSeven);
        this.digitEightLayout = (LinearLayout) view.findViewById(R.id.layout_digitEight);
        this.digitNineLayout = (LinearLayout) view.findViewById(R.id.layout_digitNine);
        this.digitStarLayout = (LinearLayout) view.findViewById(R.id.layout_digitStar);
        this.digitZeroLayout = (LinearLayout) view.findViewById(R.id.layout_digitZero);
        this.digitHashLayout = (LinearLayout) view.findViewById(R.id.layout_digitHash);
        // The backspace panel and the dial field are stored in AppConfig statics rather than in
        // instance fields, so the touch, menu, backspace and call handlers and insertDigit all use
        // the same references.
        AppConfig.backspacePanel = (LinearLayout) view.findViewById(R.id.img_dailerBackSpace);
        this.callButtonLayout = (LinearLayout) view.findViewById(R.id.img_call_button);
        AppConfig.dialNumberInput = (EditText) view.findViewById(R.id.edt_dailNumber);
        int volume = ((AudioManager) this.getActivity().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
        // The tone uses the ringer volume level but plays on the music stream. Every key listener
        // shares one generator, released with the view.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, volume * 14);

        // Each digit key stops any running tone and then starts the ToneGenerator DTMF tone whose
        // constant equals the digit, for 100 ms. A NullPointerException from the generator is
        // swallowed, so the digit is still inserted.
        digitOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(1, 100);
                } catch (NullPointerException e) {

                }
                insertDigit("1");
            }
        });

        digitTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(2, 100);
                } catch (NullPointerException e) {

                }
                insertDigit("2");
            }
        });

        digitThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(3, 100);
                } catch (NullPointerException e) {

                }
                insertDigit("3");
            }
        });

        digitFourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(4, 100);
                } catch (NullPointerException e) {

                }
                insertDigit("4");
            }
        });

        digitFiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(5, 100);
                } catch (NullPointerException e) {

                }
                insertDigit("5");
            }
        });

        digitSixLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(6, 100);
                } catch (NullPointerException e) {

                }
                insertDigit("6");
            }
        });

        digitSevenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(7, 100);
                } catch (NullPointerException e) {

                }
                insertDigit("7");
            }
        });

        digitEightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(8, 100);
                } catch (NullPointerException e) {

                }
                insertDigit("8");
            }
        });

        digitNineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(9, 100);
                } catch (NullPointerException e) {

                }
                insertDigit("9");
            }
        });

        digitZeroLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(0, 100);
                } catch (NullPointerException e) {

                }
                insertDigit("0");
            }
        });

        // Long-pressing 0 inserts "+" instead. Returning true consumes the press, so the click
        // listener does not also insert a 0.
        digitZeroLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                insertDigit("+");
                return true;
            }
        });

        // Star and hash insert their symbol without playing a tone.
        digitStarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                insertDigit("*");
            }
        });
        digitHashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                insertDigit("#");
            }
        });

        // The cursor stays hidden until the field is first touched; the touch handler then makes
        // it visible on any action.
        AppConfig.dialNumberInput.setCursorVisible(false);
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                AppConfig.dialNumberInput.setCursorVisible(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        EditText edittext = (EditText) v;
                        Layout layout = edittext.getLayout();
                        // The scroll offset is added so a tap maps to the right character once
                        // long numbers scroll horizontally. The offset is stored in
                        // AppConfig.cursorOffset, and insertDigit uses it as the insertion point.
                        float x = event.getX() + (float) AppConfig.dialNumberInput.getScrollX();
                        AppConfig.cursorOffset = layout.getOffsetForHorizontal(0, x);
                        Log.e("Tag ", "offset " + AppConfig.cursorOffset);
                        // Focus is requested only when the tap lands after at least one character.
                        if (AppConfig.cursorOffset > 0) {
                            AppConfig.dialNumberInput.requestFocus();
                        }
                        // Past the end of the text, the cursor goes to the tapped offset. Over the
                        // text, it goes one character earlier, but never below 0. Example: with
                        // "123", a tap right of the last digit gives offset 3 and selection 3.
                        if (x > layout.getLineMax(0)) {
                            AppConfig.dialNumberInput.setSelection(AppConfig.cursorOffset);
                        } else {
                            AppConfig.dialNumberInput.setSelection(Math.max(AppConfig.cursorOffset - 1, 0));
                        }
                        break;
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // with its own behaviour.
                return false;
            }
        };

        AppConfig.dialNumberInput.setOnTouchListener(onTouchListener);


        // The field's long-press menu holds a single PASTE entry, built here and shown by the
        // long-click listener below.
        MenuItem pasteItem = new MenuItem("PASTE");

        final ContextMenu contextMenu = new ContextMenu(this.getActivity());

        contextMenu.addItem(pasteItem);
        contextMenu.itemListener = new ContextMenu.ItemListener() {
            @Override
            public final void onItemSelected(int position) {
                // A paste is handled only when the selected position equals 1.
                if (position == 1) { // For Paste Option

                    ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                    try {
                        // Only the first item of the primary clip is used. Any exception while
                        // reading it, for example when there is no clip, is printed and nothing is
                        // pasted.
                        ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);

                        if (item.getText() != null) {
                            try {
                                // The text is inserted at the selection start. Neither
                                // cursorOffset nor "pos" is updated here.
                                AppConfig.dialNumberInput.getText().insert(AppConfig.dialNumberInput.getSelectionStart(), item.getText());
                                // A paste into an empty field is the only path here that needs to
                                // reveal the hidden backspace panel.
                                if (AppConfig.dialNumberInput.getText().length() > 0 && AppConfig.backspacePanel.getVisibility() == View.GONE) {
                                    AppConfig.backspacePanel.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };


        AppConfig.dialNumberInput.setLongClickable(true);

        // Long-pressing the field opens the custom menu, and returning true consumes the press.
        AppConfig.dialNumberInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                contextMenu.show(v);
                return true;
            }
        });

        // A long press on backspace clears the whole number, resets "pos" to "0" and hides the
        // panel.
        AppConfig.backspacePanel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                DialerFragment.savePreference("pos", "0", DialerFragment.this.getActivity());
                AppConfig.dialNumberInput.setText("");
                AppConfig.backspacePanel.setVisibility(View.GONE);
                return false;
            }
        });

        AppConfig.backspacePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                if (AppConfig.dialNumberInput.getText().length() > 0) {
                    // cursorOffset moves back by one for each deletion, so a later insertDigit
                    // splits one position further left.
                    AppConfig.cursorOffset--;

                    int cursorPosition;

                    // The cursor comes from the live selection when it is past the start.
                    // Otherwise it comes from the stored "pos" string.
                    if (AppConfig.dialNumberInput.getSelectionStart() > 0) {

                        cursorPosition = AppConfig.dialNumberInput.getSelectionStart();
                    } else {
                        cursorPosition = Integer.parseInt(getPreference("pos"));
                    }
                    // A stored position of -1 is mapped to the last index of the text.
                    if (cursorPosition == -1) {
                        cursorPosition = AppConfig.dialNumberInput.getEditableText().length() - 1;
                    }
                    // Deletes the character before the cursor and saves the new length as "pos".
                    // Example: "1234" with selection 2 becomes "134", and "pos" becomes "3". At
                    // cursor 0, nothing is deleted.
                    if (cursorPosition > 0) {
                        AppConfig.dialNumberInput.getEditableText().delete(cursorPosition - 1, cursorPosition);
                        DialerFragment.savePreference("pos", "" + AppConfig.dialNumberInput.getText().toString().length(), DialerFragment.this.getActivity());
                    }
                }
                // Once the field is empty, both cursor trackers go back to zero and the panel is
                // hidden, matching what the long press does.
                if (AppConfig.dialNumberInput.getText().length() <= 0) {
                    DialerFragment.savePreference("pos", "0", DialerFragment.this.getActivity());
                    AppConfig.dialNumberInput.setText("");
                    AppConfig.backspacePanel.setVisibility(View.GONE);
                    AppConfig.cursorOffset = 0;
                }
            }
        });

        callButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The shared calling flag is set on every press, before the branch is chosen.
                AppConfig.callingEnabled = true;
                try {
                    CoreProvider handler = CoreProvider.getInstance();
                    boolean isCallReceived = false;
                    // A pending incoming invite takes priority: the press answers the core's
                    // current call, and the dialed text is ignored.
                    if (handler.core.isInComingInvitePending()) {
                        handler.core.acceptCall(handler.core.getCurrentCall());
                        isCallReceived = true;
                    }
                    if (!isCallReceived) {
                        // The exact text "*999#" is matched, so other codes that contain * or #
                        // fall through to the redial branch.
                        if (AppConfig.dialNumberInput.getText().toString().equalsIgnoreCase("*999#") || AppConfig.dialNumberInput.getText().toString().equals("*999#")) {
                            // The service code starts the init request instead of a call
                            FragmentActivity activity = getActivity();
                            ServiceRequest request = new ServiceRequest(activity, prefs);
                            try {
                                Context context = request.context;
                                // The progress dialog is attached to the request before the call
                                // is queued, so ServiceRequest.InitCallback can reach it through
                                // the request it receives.
                                request.progressDialog = new ProgressDialog(context);
                                request.progressDialog.setIndeterminateDrawable(request.context.getResources()
                                        .getDrawable(R.drawable.circular_progress_bar));
                                request.progressDialog.setMessage("loading..");
                                request.progressDialog.show();
                                // A new Retrofit client is built for each request, from
                                // AppConfig.apiBaseUrl, and the init path is sent asynchronously.
                                new Retrofit.Builder().baseUrl(AppConfig.apiBaseUrl).build()
                                        .create(APIService.class).initRequestWithPath(AppConfig.initRequestPath)
                                        .enqueue(new ServiceRequest.InitCallback(request));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (AppConfig.dialNumberInput.getText().length() > 0 &&
                                !AppConfig.dialNumberInput.getText().toString().contains("*") &&
                                !AppConfig.dialNumberInput.getText().toString().contains("#")) {
                            lastDialedNumber = AppConfig.dialNumberInput.getText().toString();

                            // The first argument keeps only digits and "+" from the trimmed text,
                            // and the second passes the text unchanged. Example: "+1 555-0100" is
                            // dialled as "+15550100".
                            CoreProvider.getInstance().makeCall(AppConfig.dialNumberInput.getText().toString().trim().replaceAll("[^0-9+]", ""), AppConfig.dialNumberInput.getText().toString());
                        } else {

                            // The redial branch fills the field with the most recent call log
                            // number and puts both cursor trackers at its end, so the next key
                            // press appends.
                            if (LauncherActivity.callLogs.size() == 0) {
                                // With no call log entries, the redial branch only clears the
                                // field.
                                AppConfig.dialNumberInput.setText("");
                            } else {
                                CallLogEntry logEntry = LauncherActivity.callLogs.get(0);
                                AppConfig.dialNumberInput.setText(logEntry.number);
                                AppConfig.backspacePanel.setVisibility(View.VISIBLE);

                                AppConfig.cursorOffset = AppConfig.dialNumberInput.getText().length();
                                DialerFragment.savePreference("pos", "" + AppConfig.cursorOffset, getActivity());
                            }
                        }
                    }
                } catch (LinphoneCoreException e) {
                    // When the core rejects the call, the current call is ended and the toast
                    // shows the field text inside the wrong-destination message.
                    CoreProvider lcmanager = CoreProvider.getInstance();
                    lcmanager.terminateCall();
                    Toast.makeText(getActivity(), String.format(getResources().getString(R.string.warning_wrong_destination_address), AppConfig.dialNumberInput.getText().toString()), Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The generator is released together with the view that owns the key listeners.
        toneGenerator.release();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The backspace panel is shown only while the field holds text, so it matches any change
        // made while the fragment was paused.
        if (AppConfig.dialNumberInput.getText().length() <= 0) {
            AppConfig.backspacePanel.setVisibility(View.GONE);
        } else {
            AppConfig.backspacePanel.setVisibility(View.VISIBLE);
        }

        if (!pendingFocus) {
            pendingFocus = true;
        }
        // Any exception while querying the core is printed and not rethrown, so resuming never
        // fails on it.
        try {
            LinphoneCore core = CoreProvider.getCore();
            if (core != null) {
                core.getCallsNb();
            }
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void reset() {

    }

    /**
     * Writes one string into the default shared preferences. commit() writes synchronously before
     * it returns.
     */
    public static void savePreference(String key, String value, Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" when the key has never been saved. Callers that pass the result to
     * Integer.parseInt then get a NumberFormatException.
     */
    public final String getPreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        return preferences.getString(key, "");
    }

    private boolean pendingFocus = true;

    /**
     * Inserts a key at the cursor and rebuilds the whole field text. The cursor is tracked in two
     * places: AppConfig.cursorOffset, set from taps and advanced here, and the "pos" preference,
     * which holds a string index. Every branch splits the text at those indexes, so both must stay
     * within 0..length; any exception, including a failed parse of "pos" or an out-of-range
     * substring, is caught below and the key is dropped.
     */
    private void insertDigit(String digitString) {
        try {
            Boolean isFrontPart = false;
            // When "pos" is "0", it is first reset from the current selection start. On an empty
            // field it stays "0", because the selection is 0.
            if (getPreference("pos").equalsIgnoreCase("0")) {
                DialerFragment.savePreference("pos", String.valueOf(AppConfig.dialNumberInput.getSelectionStart()), this.getActivity());
            }
            // Any inserted key makes the field non-empty, so the backspace panel is shown before
            // the text is rebuilt.
            AppConfig.backspacePanel.setVisibility(View.VISIBLE);

            String src = AppConfig.dialNumberInput.getText().toString();
            String subsrc1 = "";
            String subsrc2 = "";
            // A positive cursorOffset means a tap or an earlier insert placed the cursor.
            // Otherwise the split uses the selection start and "pos".
            if (AppConfig.cursorOffset > 0) {

                // These branches split at the tapped offset. In the last branch the split is one
                // character earlier (cursorOffset - 1), to match the touch handler, which places the
                // cursor before the tapped character.
                if (AppConfig.dialNumberInput.getText().toString().length() == AppConfig.cursorOffset) {

                    // Example: the field is "5", cursorOffset is 1 and "pos" is "1". Then subsrc1
                    // is "5" and subsrc2 is "". The key "6" gives "56", with the selection at 2,
                    // cursorOffset 2 and "pos" "2".
                    subsrc1 = src.substring(0, AppConfig.cursorOffset);
                    subsrc2 = src.substring(AppConfig.cursorOffset, Integer.parseInt(getPreference("pos")));
                    DialerFragment.savePreference("pos", "" + AppConfig.dialNumberInput.getText().toString().length(), this.getActivity());
                } else if (AppConfig.dialNumberInput.getText().toString().length() == Integer.parseInt(getPreference("pos"))) {

                    // Example: the field is "12345", tapped so cursorOffset is 2, and "pos" is
                    // "5". Then subsrc1 is "12" and subsrc2 is "345". The key "9" gives "129345",
                    // with the selection at 3, cursorOffset 3 and "pos" "6".
                    DialerFragment.savePreference("pos", "" + AppConfig.dialNumberInput.getText().toString().length(), this.getActivity());
                    subsrc1 = src.substring(0, AppConfig.cursorOffset);
                    subsrc2 = src.substring(AppConfig.cursorOffset, Integer.parseInt(getPreference("pos")));
                } else {

                    // "pos" is set to the length before it is read, so subsrc2 always runs from
                    // cursorOffset - 1 to the end of the text.
                    DialerFragment.savePreference("pos", "" + AppConfig.dialNumberInput.getText().toString().length(), this.getActivity());
                    subsrc1 = src.substring(0, AppConfig.cursorOffset - 1);
                    subsrc2 = src.substring(AppConfig.cursorOffset - 1, Integer.parseInt(getPreference("pos")));
                }

            } else {

                // With the cursor at the start, the key is put in front of the first "pos"
                // characters, and cursorOffset becomes 1. Example: the field is "" and "pos" is
                // "0", so the key "5" gives "5", with the selection at 1 and "pos" "1".
                if (AppConfig.dialNumberInput.getSelectionStart() == 0) {
                    isFrontPart = true;
                    subsrc1 = "";
                    subsrc2 = src.substring(0, Integer.parseInt(getPreference("pos")));
                    AppConfig.cursorOffset = 1;
                } else {
                    // With no tapped offset, the text is split at "pos". Example: "123" with "pos"
                    // "3" gives "123" and "", and the key "4" gives "1234", with the selection at
                    // 4.
                    subsrc1 = src.substring(0, Integer.parseInt(getPreference("pos")));
                    subsrc2 = src.substring(Integer.parseInt(getPreference("pos")));
                }
            }
            // "pos" grows by exactly one per inserted key, whichever branch built the text.
            int curpos = Integer.parseInt(getPreference("pos"));
            curpos++;
            DialerFragment.savePreference("pos", String.valueOf(curpos), this.getActivity());

            /* inserting new input at position where cursor placed */
            AppConfig.dialNumberInput.setText(subsrc1 + digitString + subsrc2);

            // The selection follows whichever tracker drove the split: 1 after a front insert,
            // cursorOffset + 1 after a tapped insert (and cursorOffset moves with it), otherwise
            // the new "pos".
            if (isFrontPart) {
                AppConfig.dialNumberInput.setSelection(AppConfig.cursorOffset);
            } else if (AppConfig.cursorOffset > 0) {
                /* selecting input */
                AppConfig.dialNumberInput.setSelection(AppConfig.cursorOffset + 1);

                AppConfig.cursorOffset++;
            } else {
                AppConfig.dialNumberInput.setSelection(curpos);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
