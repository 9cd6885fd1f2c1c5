package com.cyvatec.calls.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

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

    /** The OK button of the network error dialog: it closes the dialog. */
    public static class OkButtonListener implements View.OnClickListener {
        final NetworkErrorDialog errorDialog;
        final Dialog dialog;

        public OkButtonListener(NetworkErrorDialog errorDialog, Dialog dialog) {
            this.errorDialog = errorDialog;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    }
}
