package com.cyvatec.calls.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Stores the active network's type in AppConfig.networkType: "Wi_Fi" or "3G". */
public final class NetworkTypeDetector {
    private final Context context;

    public NetworkTypeDetector(Context context) {
        this.context = context;
    }

    /** Without an active network the previous value is kept. */
    public void detect() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null) {
            AppConfig.networkType = info.getType() == ConnectivityManager.TYPE_WIFI ? "Wi_Fi" : "3G";
        }
    }
}
