package com.cyvatec.calls.ui.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cyvatec.calls.Libs.AccountStore;
import com.cyvatec.calls.Libs.CoreProvider;
import com.cyvatec.calls.R;
import com.cyvatec.calls.common.AppPreferences;
import com.cyvatec.calls.data.local.CallLogDatabase;
import com.cyvatec.calls.model.calllog.CallLogEntry;
import com.cyvatec.calls.ui.home.Home;
import com.cyvatec.calls.ui.login.Login;

import java.util.ArrayList;

/**
 * The app's start: it starts the SIP service, waits for the core, loads the call log, sets the
 * launch flag that Home's settings refresh reads, then opens Home when an account exists and
 * Login otherwise.
 */
public class LauncherActivity extends Activity {
    /** The call log, newest first. */
    public static ArrayList<CallLogEntry> callLogs = new ArrayList<>();
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        new LauncherHelper(this).getLauncher().startLauncher();
        waitForCore();
    }

    private void waitForCore() {
        if (!CoreProvider.isReady()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitForCore();
                }
            }, 100);
            return;
        }
        CallLogDatabase db = new CallLogDatabase(this);
        callLogs.clear();
        callLogs.addAll(db.getAll());
        db.close();
        new AppPreferences(this).setLaunchStatus(true);
        Intent next = new Intent(this, AccountStore.getAccountCount() > 0 ? Home.class : Login.class);
        if (getIntent().getExtras() != null) next.putExtras(getIntent().getExtras());
        startActivity(next);
        finish();
    }
}
