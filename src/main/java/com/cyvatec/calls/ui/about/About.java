/*
 * Fills the about screen's three texts from string resources and from the package's own version
 * name, and closes the screen when the back row is tapped.
 */
package com.cyvatec.calls.ui.about;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvatec.calls.R;

/** The app's name, version and bug-report address. */
public class About extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.text_about_name)).setText(R.string.app_name);
        // Starts empty, so if the package lookup throws, the version text is just "Version " with
        // nothing after it.
        String version = "";
        try {
            // Flags 0 ask for no extra package details, because only versionName is read.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.text_about_version)).setText("Version " + version);
        ((TextView) findViewById(R.id.text_about_email)).setText(R.string.about_bugreport_email);
        findViewById(R.id.linear_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends this screen, which returns to whatever started it.
                finish();
            }
        });
    }
}
