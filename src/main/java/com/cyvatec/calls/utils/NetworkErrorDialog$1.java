package com.cyvatec.calls.utils;

import android.app.Dialog;
import android.view.View;

/** The OK button of the network error dialog: it closes the dialog. */
public class NetworkErrorDialog$1 implements View.OnClickListener {
    final NetworkErrorDialog errorDialog;
    final Dialog dialog;

    public NetworkErrorDialog$1(NetworkErrorDialog errorDialog, Dialog dialog) {
        this.errorDialog = errorDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
