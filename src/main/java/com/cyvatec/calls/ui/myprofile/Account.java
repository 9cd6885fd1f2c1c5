/*
 * Shows the stored username and auth key, and handles logout through a confirm dialog. Confirming
 * clears the exit flag, removes stored accounts by index, clears preferences through prefs.editor,
 * and then takes one of two branches depending on the enable_log_collect resource. One branch
 * hands off to LogCollector; the other closes the task's activities and starts LauncherActivity.
 * Both branches end by finishing this activity, and the back layout also just finishes it.
 */
package com.cyvatec.calls.ui.myprofile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvatec.calls.Libs.AccountStore;
import com.cyvatec.calls.R;
import com.cyvatec.calls.common.AppPreferences;
import com.cyvatec.calls.common.LogCollector;
import com.cyvatec.calls.ui.launcher.LauncherActivity;
import com.cyvatec.calls.ui.launcher.LauncherHelper;

import org.linphone.mediastream.Log;

public class Account extends Activity {
    AppPreferences prefs;
    LinearLayout backLayout;
    TextView usernameText, passwordText;
    Dialog logoutDialog;
    AccountStore accountStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }

        this.prefs = new AppPreferences(this);
        this.usernameText = (TextView) findViewById(R.id.text_username);
        this.passwordText = (TextView) findViewById(R.id.text_password);

        this.usernameText.setText(prefs.getUsername());
        // The auth key is shown in the text view as stored.
        this.passwordText.setText(prefs.getAuthKey());

        this.accountStore = AccountStore.getInstance();

        this.backLayout = (LinearLayout) findViewById(R.id.linear_back);
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((LinearLayout) findViewById(R.id.layout_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, and the field keeps the latest one, which
                // the button handlers dismiss.
                logoutDialog = new Dialog(Account.this);
                logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                logoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                logoutDialog.setContentView(R.layout.popup_warnings_logout);
                // Tapping outside cancels the dialog without logging out.
                logoutDialog.setCanceledOnTouchOutside(true);
                logoutDialog.show();
                Button yesButton = (Button) logoutDialog.findViewById(R.id.btn_logout_yes);
                Button noButton = (Button) logoutDialog.findViewById(R.id.btn_logout_no);

                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();

                        prefs.setExit(false);

                        // The count is read once before the loop. For example, a count of 2 calls
                        // removeAccount(0) and then removeAccount(1), and an exception from one
                        // call is ignored so the remaining calls still run.
                        int accountCount = AccountStore.getAccountCount();
                        for (int i = 0; i < accountCount; i++) {
                            try {
                                AccountStore.removeAccount(i);
                            } catch (Exception e) {
                            }
                        }

                        Log.e("Tag logout clear", "Accont no Before cp clearing" + prefs.getAccountNo());

                        try {
                            // clear() followed by commit() removes every key written through this
                            // editor. If prefs.editor is null, the exception is caught and
                            // printed, and the stored values remain.
                            prefs.editor.clear();
                            prefs.editor.commit();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        Log.e("Tag logout clear", "Accont no After cp clearing" + prefs.getAccountNo());
                        Log.e("Tag logout clear", "After cp clearing" + prefs.getUsername());
                        // The returned instance is discarded, and the count logged next is read
                        // statically.
                        AccountStore.getInstance();
                        Log.e("Account", "getAccountCount " + AccountStore.getAccountCount());


                        // When log collection is enabled, only LogCollector runs and no launcher
                        // is started here.
                        if (getResources().getBoolean(R.bool.enable_log_collect)) {
                            LogCollector.sendLogs(Account.this, getString(R.string.about_bugreport_email));
                        } else {
                            // finishAffinity closes this activity and the ones below it in the
                            // task that share its affinity.
                            ActivityCompat.finishAffinity(Account.this);
                            Intent myintent = new Intent(Account.this, LauncherActivity.class);
                            myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                // Failures while starting the launcher are printed and do not stop
                                // LauncherActivity from being started below.
                                LauncherHelper launcherHelper = new LauncherHelper(Account.this);
                                try {
                                    launcherHelper.getLauncher().startLauncher();
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            startActivity(myintent);
                        }
                        // This runs on both branches, so the profile screen closes either way.
                        finish();
                    }
                });

                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                    }
                });

            }
        });
    }
}
