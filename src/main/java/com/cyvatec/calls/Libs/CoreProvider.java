package com.cyvatec.calls.Libs;

import android.content.Context;

import com.cyvatec.calls.data.local.CallLogDatabase;
import com.cyvatec.calls.model.calllog.CallLogEntry;
import com.cyvatec.calls.ui.launcher.LauncherActivity;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * Owns the SIP core while OdioLibService runs, places and ends calls, and writes every ended call
 * to the call log.
 */
public final class CoreProvider {
    private static CoreProvider instance;
    /** Null until OdioLibService has started the core. */
    public LinphoneCore core;
    private Context context;

    public static synchronized CoreProvider getInstance() {
        if (instance == null) instance = new CoreProvider();
        return instance;
    }

    public static boolean isReady() {
        return getInstance().core != null;
    }

    /** The core, or null when it isn't running. */
    public static LinphoneCore getCore() {
        return getInstance().core;
    }

    /** Creates the core, which keeps its accounts in the app's files. */
    static void start(Context context) throws LinphoneCoreException {
        CoreProvider provider = getInstance();
        provider.context = context.getApplicationContext();
        String config = context.getFilesDir().getAbsolutePath() + "/.linphonerc";
        provider.core = LinphoneCoreFactory.instance().createLinphoneCore(provider.callLogger, config, null, null, provider.context);
    }

    static void stop() {
        CoreProvider provider = getInstance();
        if (provider.core != null) {
            provider.core.destroy();
            provider.core = null;
        }
    }

    public String getUserAgent() {
        return "CyvatecCalls/1.0 (Android)";
    }

    /** Calls the address (a number, or a SIP address); the core refuses one it can't read. */
    public void makeCall(String address, String displayName) throws LinphoneCoreException {
        LinphoneAddress to = core.interpretUrl(address);
        to.setDisplayName(displayName);
        core.invite(to);
    }

    /** Ends the current call, if there is one. */
    public void terminateCall() {
        if (core != null && core.getCurrentCall() != null) {
            core.terminateCall(core.getCurrentCall());
        }
    }

    private final LinphoneCoreListenerBase callLogger = new LinphoneCoreListenerBase() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            if (state != LinphoneCall.State.CallReleased) return;
            CallLogEntry entry = new CallLogEntry();
            entry.number = call.getRemoteAddress().getUserName();
            entry.name = call.getRemoteAddress().getDisplayName();
            entry.date = System.currentTimeMillis();
            CallLogDatabase db = new CallLogDatabase(context);
            db.insert(entry);
            db.close();
            LauncherActivity.callLogs.add(0, entry);
        }
    };
}
