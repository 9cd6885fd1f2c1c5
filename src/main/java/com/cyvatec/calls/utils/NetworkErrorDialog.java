package com.cyvatec.calls.utils;

import android.content.Context;

/** The title and text of the "no network" dialog that ContactListFragment shows. */
public class NetworkErrorDialog {
    public final Context context;
    public final String title;
    public final String message;

    public NetworkErrorDialog(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }
}
