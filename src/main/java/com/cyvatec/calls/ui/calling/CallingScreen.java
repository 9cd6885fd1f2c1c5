/*
 * Shows one call: the name, number and picture URL come from the starting intent's extras, and the
 * call's state comes from a listener on the shared LinphoneCore. onCreate needs a core with at
 * least one call, or the screen closes at once. The listener is added only after that check. It
 * updates the status text on each state change and finishes the screen once a release leaves no
 * calls. onDestroy removes the listener again.
 */
package com.cyvatec.calls.ui.calling;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatec.calls.Libs.CoreProvider;
import com.cyvatec.calls.R;
import com.squareup.picasso.Picasso;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * The screen of a call in progress: who is called, the call's state and the hang-up button. It
 * closes when no call is left.
 */
public class CallingScreen extends Activity {
    TextView statusView;

    private final LinphoneCoreListenerBase listener = new LinphoneCoreListenerBase() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            // The status text is just the state's string form; no other wording is applied.
            statusView.setText(String.valueOf(state));
            // The screen closes only on a release that leaves zero calls, so a release while
            // another call remains keeps it open.
            if (state == LinphoneCall.State.CallReleased && lc.getCallsNb() == 0) finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling);
        String number = getIntent().getStringExtra("PhoneNumberofCalling");
        String name = getIntent().getStringExtra("NameofCalling");
        String image = getIntent().getStringExtra("imageurl");
        ((TextView) findViewById(R.id.text_call_name)).setText(TextUtils.isEmpty(name) ? number : name);
        ((TextView) findViewById(R.id.text_call_number)).setText(number);
        statusView = (TextView) findViewById(R.id.text_call_status);
        // The picture is loaded only when the URL extra is non-empty; otherwise the layout's own
        // image stays.
        if (!TextUtils.isEmpty(image)) {
            Picasso.with(this).load(Uri.parse(image)).into((ImageView) findViewById(R.id.image_call_contact));
        }
        findViewById(R.id.layout_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreProvider.getInstance().terminateCall();
                // Finishes right after asking the core to end the call, without waiting for the
                // CallReleased state.
                finish();
            }
        });
        LinphoneCore core = CoreProvider.getCore();
        if (core == null || core.getCallsNb() == 0) {
            finish();
            return;
        }
        // Sets the starting status from the current call, because the listener reports only
        // changes made after it is added.
        statusView.setText(String.valueOf(core.getCurrentCall().getState()));
        core.addListener(listener);
    }

    @Override
    protected void onDestroy() {
        LinphoneCore core = CoreProvider.getCore();
        if (core != null) core.removeListener(listener);
        super.onDestroy();
    }
}
