/*
 * Runs the sign-in screen. It checks that the username and password are not blank, stores them
 * with a fixed service code in AppPreferences, and then sends an asynchronous provisioning request
 * through Retrofit. The eye icon's touch listener switches the password field's input type only
 * while the icon is pressed. The click handler checks connectivity twice: first to choose between
 * validating and showing a toast, then through a checker built on the provisioner's context just
 * before the request is sent. ProvisionCallback handles the response, and this class only makes
 * the progress bar visible.
 */
package com.cyvatec.calls.ui.login;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvatec.calls.Libs.AccountStore;
import com.cyvatec.calls.R;
import com.cyvatec.calls.common.AppConfig;
import com.cyvatec.calls.common.AppPreferences;
import com.cyvatec.calls.common.NetworkChecker;
import com.cyvatec.calls.common.NetworkTypeDetector;
import com.cyvatec.calls.data.networks.APIService;
import com.cyvatec.calls.network.ApiKeyInterceptor;
import com.cyvatec.calls.network.ProvisionCallback;
import com.cyvatec.calls.network.SipProvisioner;

import retrofit2.Retrofit;

public class Login extends AppCompatActivity {
    /**
     * These fields are static, so every Login instance shares them and they point at the views of
     * the screen that ran onCreate most recently.
     */
    public static ProgressBar progressBar;
    public static EditText usernameField;
    public static EditText passwordField;
    public static EditText serviceCodeField;
    AccountStore accountStore;
    Button loginButton;
    ImageView passwordToggle;
    AppPreferences prefs;
    boolean passwordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android throws if a window
        // feature is requested after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // setStatusBarColor exists only from API 21, so older devices skip the colouring and keep
        // the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        this.prefs = new AppPreferences(this);
        this.usernameField = (EditText) findViewById(R.id.edt_username);
        this.passwordField = (EditText) findViewById(R.id.edt_password);
        this.serviceCodeField = (EditText) findViewById(R.id.edt_servicecode);
        this.passwordToggle = (ImageView) findViewById(R.id.image_passwordview);
        this.loginButton = (Button) findViewById(R.id.button_ok);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_login);
        this.accountStore = new AccountStore();
        this.accountStore = AccountStore.getInstance();

        // Password Show and Hide Listener
        this.passwordToggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The password shows as plain text only while the eye icon is held down. Releasing
                // the icon, or a cancelled touch, restores masked input.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // Changing the input type can move the cursor, so it is put back at the
                        // end of the text each time.
                        passwordField.setSelection(passwordField.length());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordField.setSelection(passwordField.length());
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is what lets the later ACTION_UP or
                // ACTION_CANCEL of the same gesture reach this listener and mask the text again.
                return true;
            }
        });

        // Login Button onClick Listener.
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkChecker checker = new NetworkChecker(Login.this);
                if (checker.isConnected()) {
                    // Because of trim, input made only of spaces counts as empty. setError marks
                    // the field, and nothing is stored or sent.
                    if (usernameField.getText().toString().trim().equals("")) {
                        usernameField.setError("Please enter username");
                    } else if (passwordField.getText().toString().trim().equals("")) {
                        passwordField.setError("Please enter password");
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        // Each key gets its own edit()/commit() pair. commit writes synchronously,
                        // so all three values are stored before the provisioner and request below
                        // are built.
                        prefs.editor = prefs.sharedPreferences.edit();
                        prefs.editor.putString("serviceCode", "39757");
                        prefs.editor.commit();
                        String username = usernameField.getText().toString().trim();
                        prefs.editor = prefs.sharedPreferences.edit();
                        prefs.editor.putString("username", username);
                        prefs.editor.commit();
                        String authKey = passwordField.getText().toString().trim();
                        prefs.editor = prefs.sharedPreferences.edit();
                        prefs.editor.putString("authKey", authKey);
                        prefs.editor.commit();
                        prefs.setAccountNo("1");
                        // The provisioner gets the same fixed code stored above, and its prefs
                        // field is then replaced with a fresh AppPreferences over its own context.
                        SipProvisioner sipProvisioner = new SipProvisioner(Login.this, "39757");
                        NetworkChecker provisionChecker = new NetworkChecker(sipProvisioner.context);
                        sipProvisioner.prefs = new AppPreferences(sipProvisioner.context);
                        // Request the account configuration for the service code
                        if (provisionChecker.isConnected()) {
                            try {
                                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                                // BODY logs the headers and bodies of both requests and responses.
                                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                                // Application interceptors run in the order they are added, so the
                                // logger sees the request after ApiKeyInterceptor has handled it.
                                OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new ApiKeyInterceptor(sipProvisioner))
                                        .addInterceptor(loggingInterceptor).build();
                                Retrofit retrofit = new Retrofit.Builder()
                                        .baseUrl("https://" + sipProvisioner.prefs.getServerAddress()).client(client)
                                        .build();
                                // detect() runs before AppConfig.networkType is read as an
                                // argument of the request.
                                new NetworkTypeDetector(sipProvisioner.context).detect();
                                // The call is asynchronous. The outcome is handled by
                                // ProvisionCallback, not by this screen.
                                retrofit.create(APIService.class)
                                        .serviceCodeApiPost(sipProvisioner.userId, AppConfig.networkType)
                                        .enqueue(new ProvisionCallback(sipProvisioner));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // This toast appears only when the first connectivity check fails, and in that
                    // case nothing is stored.
                    Toast.makeText(Login.this,"Oops! something went wrong. We couldn't connect to Voxora network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
