package com.cyvatec.calls.ui.launcher;

import android.content.Context;
import android.content.Intent;

import com.cyvatec.calls.Libs.OdioLibService;

/** Starts what the launch needs: the SIP service, when it isn't running. */
public class LauncherHelper {
    private final Context context;

    public LauncherHelper(Context context) {
        this.context = context;
    }

    public LauncherHelper getLauncher() {
        return this;
    }

    public void startLauncher() {
        if (!OdioLibService.isRunning()) {
            context.startService(new Intent(Intent.ACTION_MAIN).setClass(context, OdioLibService.class));
        }
    }
}
