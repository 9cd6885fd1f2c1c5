/*
 * Hosts the main calling screen: a three-page pager (dialer, contacts, recent calls) with a popup
 * menu, connected to the shared Linphone core held by CoreProvider. onCreate goes back through
 * LauncherActivity when the core is not ready. Otherwise it wires the views, registers a core
 * listener that opens CallingScreen when a call starts or when calls remain after one ends, and
 * records the display rotation. onStart, while the launch flag is set, fetches remote settings,
 * writes changed values into AppPreferences and AccountStore, and then clears the flag. onResume
 * alternates between fetching the balance with BalanceTask and showing the stored value, and every
 * balance path writes to the static AppConfig.statusText label.
 */
package com.cyvatec.calls.ui.home;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.cyvatec.calls.Libs.AccountStore;
import com.cyvatec.calls.Libs.BluetoothReceiver;
import com.cyvatec.calls.Libs.CoreProvider;
import com.cyvatec.calls.Libs.OdioLibService;
import com.cyvatec.calls.R;
import com.cyvatec.calls.model.ContactItem;
import com.cyvatec.calls.common.AppConfig;
import com.cyvatec.calls.common.AppPreferences;
import com.cyvatec.calls.common.NetworkChecker;
import com.cyvatec.calls.contacts.ContactListFragment;
import com.cyvatec.calls.contacts.DialerFragment;
import com.cyvatec.calls.contacts.RecentCallFragment;
import com.cyvatec.calls.data.local.CallLogDatabase;
import com.cyvatec.calls.data.networks.APIService;
import com.cyvatec.calls.network.ResponseDecoder;
import com.cyvatec.calls.ui.Recharge.Recharge;
import com.cyvatec.calls.ui.about.About;
import com.cyvatec.calls.ui.calling.CallingScreen;
import com.cyvatec.calls.ui.launcher.LauncherActivity;
import com.cyvatec.calls.ui.myprofile.Account;
import com.cyvatec.calls.utils.menu.ContextMenu;
import com.cyvatec.calls.utils.menu.MenuItem;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The static instance field points at the live activity: onCreate sets it and onDestroy clears it,
 * so other code can reach this screen while it exists.
 */
public class Home extends android.support.v7.app.AppCompatActivity {

    /**
     * Attached to the core in onCreate and removed in onDestroy; removeListener needs this same
     * object, so the reference must be kept.
     */
    private LinphoneCoreListenerBase coreListener;
    /**
     * Null until enableOrientationListener first runs when a call screen opens; onDestroy disables
     * it and sets it back to null.
     */
    private OrientationEventListener orientationListener;
    /**
     * Last snapped rotation in degrees (0, 90, 180 or 270). The value -1 means not yet read, and
     * onCreate overwrites it with the display rotation before the orientation handler can compare
     * against it.
     */
    private int currentRotation = -1;
    LinearLayout settingsButton;
    TextView brandNameView;
    ContextMenu popupMenu;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    String phoneNumber;
    String contactName;
    String imageUrl;
    /**
     * Set to this activity in onCreate, before the fragments are shown.
     */
    public static Context homeContext;
    AppPreferences prefs;
    /**
     * Toggle read by onResume: false means the next resume fetches the balance, true means it
     * shows the stored value instead.
     */
    Boolean balanceRefreshed = false;
    AccountStore linphoneHelper;
    public static String statusText = "";
    public static boolean isCalling = false;
    private boolean isLoaded = false;
    public static boolean isVisible = false;
    public static String lastMessage = "";
    /**
     * Settings taken from the decoded settings response in onStart; each is compared with the
     * stored preference before AccountStore is changed.
     */
    String switchSetting = null;
    String mediatorSetting = null;
    String mediaEncryptionSetting = null;
    String modeSetting = null;
    String serverUrl = null;
    String serverNumber = null;
    String serverIp = null;
    String serverMode = null;
    String accountKey = null;
    String accountSecret = null;
    String stunServer = null;
    /**
     * Value of the balance field in the settings response. It is stored with setBlink, and
     * fetchBalance later joins that stored value with the username to build the balance request
     * URL.
     */
    private String balance = null;
    /**
     * Both ad flags default to enabled and change only when the settings response carries
     * ad_status or call_ad_status.
     */
    boolean adEnabled = true;
    private static Home instance;
    private boolean callAdEnabled = true;

    public static ArrayList<ContactItem> items = new ArrayList<>();
    TextView clearLogView;

    /**
     * Returns the stored activity and constructs a new object only when none is stored.
     */
    public static Home getInstance() {
        if(instance == null) instance = new  Home();
        return instance;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a ready core this screen cannot place calls, so it closes and restarts through
        // LauncherActivity with this intent, which carries the extras over. The return keeps the
        // rest of the setup from touching the core.
        if(CoreProvider.isReady() == false)
        {
            finish();
            startActivity(getIntent().setClass(this, LauncherActivity.class));
            return;
        }

        // The receiver is a process-wide singleton, so it is registered at most once. The filter
        // covers SCO audio state, adapter connection changes and vendor headset events, and
        // refreshState reads the current state right after registration.
        if (!BluetoothReceiver.getInstance().isRegistered()) {
            BluetoothReceiver recv = BluetoothReceiver.getInstance();
            if (recv.canRegister()) {
                IntentFilter filter = new IntentFilter();
                filter.addCategory("android.bluetooth.headset.intent.category.companyid.85");
                filter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
                filter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
                filter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
                recv.context.registerReceiver(recv, filter);
                recv.refreshState();
            }
        }

        // Colouring the status bar needs API 21 or later and the system-bar-backgrounds flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        setContentView(R.layout.activity_home);
        homeContext = this;

        brandNameView = (TextView) findViewById(R.id.textview_brandName);
        // The balance label is kept in a static AppConfig field so that BalanceTask and onResume
        // can update it without a reference to this activity.
        AppConfig.statusText = (TextView) findViewById(R.id.textview_balance);
        settingsButton = (LinearLayout) findViewById(R.id.image_setting);
        clearLogView = (TextView)findViewById(R.id.textview_clear_log);

        prefs= new AppPreferences(this);

        // The balance fetch runs only when the device is connected and a balance link is stored. A
        // blank or literal "null" link clears the label instead; for example, a link of "  " trims
        // to empty and skips the task.
        final NetworkChecker check= new NetworkChecker(this);
        boolean isConnected=check.isConnected();
        if (isConnected) {
            // Any exception here, such as a missing stored link, is swallowed and leaves the label
            // as it was.
            try{
                if(!(prefs.getBlink().trim().equalsIgnoreCase("") || prefs.getBlink().trim().equalsIgnoreCase("null")))
                {
                    new BalanceTask().execute();
                }
                else
                {
                    AppConfig.statusText.setText("");
                }
            }catch (Exception e)
            {

            }
        }
        else
        {
            // When offline no fetch is attempted; the toast is the only feedback.
            Toast.makeText(this, "Oops! something went wrong. We couldn't connect to CallWave network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();

        }
        // Shared account helper. The settings callback in onStart fetches its own reference, so
        // this field is not needed there.
        linphoneHelper = AccountStore.getInstance();
        // The account number is reset to "1" on every creation of this screen.
        prefs.setAccountNo("1");

        // ViewPager View
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 2 keeps all three pages alive, so the dialer, contacts and recent fragments
        // are not recreated when the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);



        //Context Menu
        MenuItem i = new MenuItem(1, "Account info",
                ContextCompat.getDrawable(this, R.drawable.ic_contact_mail));
        // Ids 1 to 4 are the values the itemListener switch dispatches on. The order of the
        // addItem calls below, not the ids, sets the order shown in the menu.
        MenuItem i1 = new MenuItem(2, "About",
                ContextCompat.getDrawable(this, R.drawable.ic_contact_mail));
        MenuItem i3 = new MenuItem(3, "Recharge",
                ContextCompat.getDrawable(this, R.drawable.ic_contact_mail));
        MenuItem i2 = new MenuItem(4, "Exit",
                ContextCompat.getDrawable(this, R.drawable.ic_exit_to_app));
        popupMenu = new ContextMenu(this);
        popupMenu.addItem(i);

        popupMenu.addItem(i1);

        popupMenu.addItem(i3);

        popupMenu.addItem(i2);

        // Ids 1 to 3 each open their own screen, id 4 asks for confirmation before exiting, and
        // any other id does nothing.
        popupMenu.itemListener = new ContextMenu.ItemListener() {
            @Override
            public void onItemSelected(int id) {

                switch (id) {
                    case 1:
                        Intent account = new Intent(Home.this, Account.class);
                        startActivity(account);

                        break;
                    case 2:

                        Intent about = new Intent(Home.this, About.class);
                        startActivity(about);
                        break;
                    case 3:

                        Intent recharge = new Intent(Home.this, Recharge.class);
                        startActivity(recharge);
                        break;

                    case 4:
                        // Exit from the menu takes the same confirmed path as the back button.
                        showExitDialog();
                        break;


                    default:
                }

            }
        };


        // THIS IS WER WE SETUP TAB LAYOUT
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page, so getTabAt(0) to getTabAt(2) below
        // return tabs only because setupViewPager added three fragments first.
        tabLayout.setupWithViewPager(viewPager);

        // Each tab gets a custom view with its label and an icon selector placed above the text.
        // The selector switches the icon with the tab's selected state.
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText("Call");
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_tab_home, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText("Contacts");
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_tab_contacts, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabThree.setText("Recent");
        tabThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_tab_settings, 0, 0);
        tabLayout.getTabAt(2).setCustomView(tabThree);


        // Opens the popup menu anchored to the settings button.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show(v);
            }
        });

        // The header is adjusted in onPageScrolled, which fires during drags as well as when a
        // page settles, so the buttons change while the user swipes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

                Home.this.viewPager.getWidth();

                // Page 0 is the dialer: the keyboard is hidden and the menu button is shown.
                if (position == 0) {
                    hideKeyboard();
                    settingsButton.setVisibility(View.VISIBLE);
                    clearLogView.setVisibility(View.GONE);
                } else if (position == 1) {

                    // A pending contact search is cleared and the shared contact adapter is
                    // filtered with an empty query, so the list shows every contact again.
                    if (AppConfig.contactSearchInput.length() != 0) {
                        AppConfig.contactSearchInput.setText("");

                        ContactListFragment.adapter.filter("");

                    }


                    settingsButton.setVisibility(View.VISIBLE);
                    clearLogView.setVisibility(View.GONE);
                    hideKeyboard();
                } else if (position == 2) {
                    if (AppConfig.contactSearchInput.length() != 0) {
                        AppConfig.contactSearchInput.setText("");

                        ContactListFragment.adapter.filter("");

                    }
                    hideKeyboard();
                    settingsButton.setVisibility(View.GONE);
                    clearLogView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        AppConfig.statusText.setVisibility(View.VISIBLE);
        instance= this;
        // An outgoing call reaching OutgoingInit opens the call screen. When a call ends, fails or
        // is released while other calls are still active, the screen is opened again for the
        // remaining calls.
        coreListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, final LinphoneCall.State cstate, String message) {

                if(cstate == LinphoneCall.State.OutgoingInit)
                    startCallScreen();
                else if(cstate == LinphoneCall.State.CallEnd || cstate == LinphoneCall.State.Error || cstate == LinphoneCall.State.CallReleased) {
                    // The core may already be torn down when the end event arrives, so the check
                    // keeps getCore from being queried then.
                    if(CoreProvider.isReady() == false) return;
                    if(CoreProvider.getCore().getCallsNb() > 0){
                        CoreProvider.getCore().getCalls();
                        startCallScreen();
                    }
                }
            }
        };


        // The listener is attached only when a core exists; onDestroy removes the same object.
        LinphoneCore core = CoreProvider.getCore();
        if(core != null)
            core.addListener(coreListener);

        // This local value shadows the field. Surface constants are turned into degrees, for
        // example ROTATION_90 becomes 90, which is passed to the core and saved as the starting
        // point for OrientationHandler.
        int currentRotation = getWindowManager().getDefaultDisplay().getRotation();

        int rotation = 0;
        switch (currentRotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }

        CoreProvider.getCore().setDeviceRotation(rotation);
        this.currentRotation = rotation;

        clearLogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The confirmation appears only when logs exist; with an empty list the tap does
                // nothing.
                if(LauncherActivity.callLogs.size() > 0){
                    final Dialog dialog = new Dialog(Home.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));

                    dialog.setContentView(R.layout.popup_warnings_logout);

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                    Button btnMakeYes = (Button) dialog.findViewById(R.id.btn_logout_yes);
                    Button btnMakeNo = (Button) dialog.findViewById(R.id.btn_logout_no);

                    TextView txt_is_device_text = (TextView) dialog.findViewById(R.id.txt_logout);
                    // The logout popup layout is reused and only its message text is changed.
                    txt_is_device_text.setText("Do you want to delete all the call log?");

                    btnMakeYes.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // The in-memory list, the adapter history, the empty view and the
                            // database are updated together so they stay consistent. Calling
                            // delete with null arguments removes every row of the call_log table.
                            LauncherActivity.callLogs.clear();
                            RecentCallFragment.adapter.callHistory.clearAll();
                            RecentCallFragment.emptyView.setVisibility(View.VISIBLE);
                            // The helper is closed right after the delete, so no open database
                            // handle is left from this click.
                            CallLogDatabase db = new CallLogDatabase(Home.this);
                            SQLiteDatabase database = db.getWritableDatabase();
                            database.delete("call_log", null, null);
                            db.close();
                        }
                    });

                    btnMakeNo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The settings fetch runs only while the launchStatus preference is true and the device is
        // connected. A successful update sets the flag to false, so later starts skip the request.
        String launchSetting = prefs.sharedPreferences.getBoolean("launchStatus",false)? "true":"false";
        NetworkChecker check = new NetworkChecker(this);
        boolean isConnected = check.isConnected();
        if(!launchSetting.equalsIgnoreCase("true") || !isConnected){
            return;
        }

        try{
            // Adds the X-API-Key header, built from AppConfig.authSecret, to every request made
            // through this client.
            Interceptor interceptor = new Interceptor() {
                @Override
                public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException
                {
                    Request request = chain.request().newBuilder()
                            .addHeader(
                                    "X-API-Key",
                                    AppConfig.authSecret + "")
                            .build();
                    return chain.proceed(request);
                }
            };
            // Logs whole request and response bodies for this client.
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient client = new OkHttpClient()
                    .newBuilder()
                    .addInterceptor(interceptor)
                    .addInterceptor(loggingInterceptor)
                    .build();

            // The base URL is the host stored through getGaeapiNew with https added. The callback
            // later replaces that stored host with the url field of the response, so the next
            // fetch goes to the new host.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://"+prefs.getGaeapiNew())
                    .client(client)
                    .build();

            // The network type sent with the request is "Wi_Fi" for an active Wi-Fi network and
            // "3G" for any other type. With no active network, AppConfig.networkType keeps its
            // previous value and a toast is shown, but the request is still sent.
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getActiveNetworkInfo();
            if(mWifi != null){
                boolean isWifi= (mWifi.getType() == ConnectivityManager.TYPE_WIFI);
                if(isWifi){ // false for 3G / true for WiFi
                    AppConfig.networkType = "Wi_Fi";
                }else {
                    AppConfig.networkType = "3G";
                }
            }
            else
            {
                Toast.makeText(this, "Oops! something went wrong. We couldn't connect to CallWave network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
            }

            // Posts the stored service code, or the given default when none is stored, together
            // with the network type. Retrofit runs the call off the main thread and delivers the
            // callback on the main thread, so the callback can touch views.
            retrofit.create(APIService.class).serviceCodeApiPost(prefs.sharedPreferences.getString("serviceCode", "39757"), AppConfig.networkType).
                    enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                            // If reading the body fails, responseData stays "NULL". That text is
                            // not empty, but it fails JSON parsing, so nothing is applied and the
                            // launch flag stays set.
                            String responseData = "NULL";
                            try {
                                responseData = new String(response.body().bytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (!TextUtils.isEmpty(responseData)){

                                    try {
                                        JSONObject object = null;
                                        try {
                                            // The outer envelope needs status "true" and carries
                                            // the settings in data. ResponseDecoder turns data
                                            // into a second JSON object, which has its own status
                                            // check.
                                            object = new JSONObject(responseData);
                                            String result = object.getString("status");
                                            if (result.equalsIgnoreCase("true")){
                                                String data = object.getString("data");
                                                String decodedString = ResponseDecoder.decode(data);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(decodedString);
                                                    String status = jsonObject.getString("status");
                                                    if(status.equalsIgnoreCase("true")){
                                                        // These keys are required. A missing one throws
                                                        // JSONException, which skips every later update,
                                                        // including clearing the launch flag, so the whole
                                                        // fetch repeats on the next start.
                                                        switchSetting = jsonObject.getString("switch");
                                                        mediatorSetting = jsonObject.getString("mediator");
                                                        modeSetting = jsonObject.getString("mode");
                                                        serverUrl = jsonObject.getString("url");
                                                        serverNumber = jsonObject.getString("serverNum");
                                                        serverIp = jsonObject.getString("serverIP");
                                                        serverMode = jsonObject.getString("serverMode");
                                                        // Optional keys are read only when present; when
                                                        // absent, the fields keep their earlier values from
                                                        // this activity.
                                                        if(jsonObject.has("char_set"))
                                                        {
                                                            mediaEncryptionSetting = jsonObject.getString("char_set");
                                                            Log.e("char_set","strProxyMediaEncryption"+mediaEncryptionSetting);
                                                        }
                                                        if(jsonObject.has("ad_status"))
                                                        {
                                                            adEnabled = jsonObject.getBoolean("ad_status");

                                                        }

                                                        if(jsonObject.has("stunServer"))
                                                            stunServer = jsonObject.getString("stunServer");

                                                        if(jsonObject.has("call_ad_status"))
                                                        {
                                                            callAdEnabled = jsonObject.getBoolean("call_ad_status");
                                                        }
                                                        // The balance and company keys are also required;
                                                        // the company name is saved in AppConfig and in
                                                        // preferences.
                                                        balance = jsonObject.getString("balance");
                                                        AppConfig.companyName = jsonObject.getString("company");

                                                        prefs.setBrandName(jsonObject.getString("company"));


                                                        AccountStore linphoneHelper =  AccountStore.getInstance();

                                                        // Tunnel settings are rewritten only when the server
                                                        // IP differs from the stored host. Mode "enable"
                                                        // passes host, port and mode to AccountStore,
                                                        // "disable" passes only the mode, and any other mode
                                                        // changes only the stored values.
                                                        if (prefs.getTunnelHost().equals(serverIp)){

                                                        }
                                                        else
                                                        {
                                                            // The values are stored before the mode check, so
                                                            // getTunnelMode and getTunnelPort read the new
                                                            // values. The port is parsed as an integer, so a
                                                            // non-numeric serverNum throws
                                                            // NumberFormatException, which is caught below and
                                                            // also stops the later updates.
                                                            prefs.setTunnelPort(serverNumber);
                                                            prefs.setTunnelHost(serverIp);
                                                            prefs.setTunnelMode(serverMode);
                                                            if (prefs.getTunnelMode().equalsIgnoreCase("enable")){
                                                                linphoneHelper.setTunnelHost(prefs.getTunnelHost());
                                                                linphoneHelper.setTunnelPort(Integer.parseInt(prefs.getTunnelPort()));
                                                                linphoneHelper.setTunnelMode(prefs.getTunnelMode());
                                                            }
                                                            else if (prefs.getTunnelMode().equalsIgnoreCase("disable")){
                                                                linphoneHelper.setTunnelMode(prefs.getTunnelMode());
                                                            }

                                                        }
                                                        // Proxy, domain and transport follow one pattern:
                                                        // compare with the stored value, and when it
                                                        // differs, store it and pass it to AccountStore. A
                                                        // NullPointerException from AccountStore is logged
                                                        // and the remaining updates still run.
                                                        if (prefs.getProxy().equals(mediatorSetting)){

                                                        }
                                                        else
                                                        {
                                                            prefs.setProxy(mediatorSetting);
                                                            try {
                                                                linphoneHelper.setAccountProxy(prefs.getProxy());
                                                            }
                                                            catch (NullPointerException w)
                                                            {
                                                                w.printStackTrace();
                                                            }

                                                        }
                                                        if (prefs.getDomain().equals(switchSetting)){

                                                        }
                                                        else
                                                        {
                                                            prefs.setDomain(switchSetting);
                                                            try {
                                                                linphoneHelper.setAccountDomain(prefs.getDomain());
                                                            }
                                                            catch (NullPointerException w)
                                                            {
                                                                w.printStackTrace();
                                                            }


                                                        }
                                                        if (prefs.getTransport().equals(modeSetting)){

                                                        }
                                                        else
                                                        {
                                                            prefs.setTransport(modeSetting);
                                                            try {
                                                                linphoneHelper.setAccountTransport(prefs.getTransport());
                                                            }
                                                            catch (NullPointerException x)
                                                            {
                                                                x.printStackTrace();
                                                            }


                                                        }

                                                        // A blank or absent stun server leaves the current
                                                        // one in place. When getStunServer throws
                                                        // NullPointerException, the new server is stored and
                                                        // applied anyway.
                                                        if(stunServer != null && stunServer.trim().length() > 0){

                                                            try {
                                                                if(prefs.getStunServer().equalsIgnoreCase(stunServer)){

                                                                }else {

                                                                    prefs.setStunServer(stunServer);
                                                                    linphoneHelper.setStunServer(stunServer);
                                                                }
                                                            }catch (NullPointerException r)
                                                            {
                                                                prefs.setStunServer(stunServer);
                                                                linphoneHelper.setStunServer(stunServer);
                                                                r.printStackTrace();
                                                            }


                                                        }



                                                        // With no char_set received, the stored encryption
                                                        // stays as it is.
                                                        String strMediaEncryption = prefs.sharedPreferences.getString("mediaEncryption",null);
                                                        if (mediaEncryptionSetting == null || mediaEncryptionSetting.equals(strMediaEncryption)){

                                                        }
                                                        else
                                                        {
                                                            prefs.setMediaEncryption(mediaEncryptionSetting);
                                                            // The match ignores case: "SRTP", "ZRTP" and "DTLS"
                                                            // select their mode, and any other non-null value
                                                            // selects no media encryption.
                                                            if(mediaEncryptionSetting.equalsIgnoreCase("SRTP")){
                                                                AccountStore.getInstance();
                                                                AccountStore.setMediaEncryption(LinphoneCore.MediaEncryption.SRTP);
                                                                Log.e("MediaEncryption","SRTP set");
                                                            }
                                                            else if(mediaEncryptionSetting.equalsIgnoreCase("ZRTP")){
                                                                AccountStore.getInstance();
                                                                AccountStore.setMediaEncryption(LinphoneCore.MediaEncryption.ZRTP);
                                                                Log.e("MediaEncryption","ZRTP set");
                                                            }
                                                            else if(mediaEncryptionSetting.equalsIgnoreCase("DTLS")){
                                                                AccountStore.getInstance();
                                                                AccountStore.setMediaEncryption(LinphoneCore.MediaEncryption.DTLS);
                                                                Log.e("MediaEncryption","DTLS set");
                                                            }
                                                            else{
                                                                AccountStore.getInstance();
                                                                AccountStore.setMediaEncryption(LinphoneCore.MediaEncryption.None);
                                                                Log.e("MediaEncryption","None set");
                                                            }
                                                        }



                                                        // Stores the balance link and the ad flags, then
                                                        // clears the launch flag so later onStart calls skip
                                                        // this request.
                                                        prefs.setBlink(balance);

                                                        prefs.setShowFacebookAd(adEnabled);
                                                        prefs.setLaunchStatus(false);

                                                        // Safe to set here because the callback runs on the
                                                        // main thread.
                                                        brandNameView.setText(AppConfig.companyName);
                                                        //URL CHANGE HERE

                                                        prefs.setGaeapiNew(serverUrl);
                                                        // The API host above and this flag are written last,
                                                        // after all account changes have been applied.
                                                        prefs.setShowCallingFacebookAd(callAdEnabled);

                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (JSONException e) {

                                        }
                                    }catch (NumberFormatException e)
                                    {

                                        e.printStackTrace();
                                    }

                                }

                            }catch (NumberFormatException e)
                            {
                                e.printStackTrace();
                            }


                        }

                        // Failures are ignored. The launch flag stays set, so the request is tried
                        // again on the next start.
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Orientation callbacks stop before teardown, then the core listener is detached and the
        // static instance is cleared.
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }

        // A NullPointerException is caught and logged, and it also skips super.onDestroy when it
        // is thrown before that call.
        try {
            LinphoneCore core = CoreProvider.getCore();
            if(core != null)
                core.removeListener(coreListener);
            instance = null;
            super.onDestroy();
            System.gc();
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // AppConfig.cursorOffset is reset to 0 on every resume.
        AppConfig.cursorOffset = 0;
        // popupMenu is null when onCreate returned early to the launcher, which is why the
        // NullPointerException is caught here.
        try {
            popupMenu.dismiss();
        }
        catch(NullPointerException e)
        {

        }
        // Alternates on each resume. The first resume fetches and sets the flag, the second shows
        // the stored balance and clears the flag, the third fetches again. The dialer position
        // reset and the FCM topic check run only on fetching resumes.
        if(!balanceRefreshed)
        {
            balanceRefreshed = true;
            NetworkChecker check= new NetworkChecker(this);
            boolean isConnected=check.isConnected();
            if (isConnected) {
                try{
                    // Unlike onCreate, the link is not trimmed here, so a link of only spaces
                    // still starts the task.
                    if(!(prefs.getBlink().equalsIgnoreCase("") || prefs.getBlink().equalsIgnoreCase("null")))
                    {
                        new BalanceTask().execute();
                    }
                    else
                    {
                        AppConfig.statusText.setText("");
                    }
                }catch (Exception e)
                {

                }
            }
            else
            {
                Toast.makeText(this, "Oops! something went wrong. We couldn't connect to CallWave network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();

            }
            // Resets the dialer's saved "pos" preference to "0".
            DialerFragment.savePreference("pos", "0", this);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // When FCMRefresh is true, the flag is cleared before subscribing, so each time the
            // flag is set leads to a single subscription request.
            Boolean isFCMTokenRefeshed = pref.getBoolean("FCMRefresh", false);
            String fcmToken = pref.getString("FCMToken", "");
            // Logs only whether a token is stored, never the token itself.
            Log.e("fcmToken", "fcmToken " + (fcmToken.length() > 0 ? "present" : "empty"));
            if(isFCMTokenRefeshed){
                // Subscribe to the "Android" FCM topic

                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("FCMRefresh", false);
                editor.apply();

                FirebaseMessaging.getInstance().subscribeToTopic("Android");



            }
        }
        else
        {
            balanceRefreshed = false;
            // Shows the value stored under the "balance" preference key, or null when nothing is
            // stored.
            AppConfig.statusText.setText(prefs.sharedPreferences.getString("balance",null));
        }

        // Starts OdioLibService again whenever it is not running when this screen resumes.
        if(!OdioLibService.isRunning()) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, OdioLibService.class));
        }

        try {
            // Asks the core to refresh its registrations. With no core, the NullPointerException
            // is logged.
            CoreProvider.getCore().refreshRegisters();
        }
        catch (NullPointerException r)
        {
            r.printStackTrace();
        }

    }



    /**
     * Keeps only digits and plus signs, so " +1 (202) 555-0100 " becomes "+12025550100". The name
     * and image are saved for startCallScreen, which the core listener calls when the outgoing
     * call reaches OutgoingInit.
     */
    public void setCallTarget(String num, String name, String imageUrl) {

        phoneNumber = num.trim().replaceAll("[^0-9+]", "");
        this.contactName = name;
        this.imageUrl = imageUrl;
        try {
            CoreProvider.getInstance().makeCall(phoneNumber, name);
        } catch (LinphoneCoreException e) {
            // A number the core refuses is not called; the warning names it.
            Toast.makeText(this, String.format(getString(R.string.warning_wrong_destination_address), num), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The number comes from one of two sources. With AppConfig.callingEnabled set,
     * DialerFragment.lastDialedNumber is sent without a name or image; otherwise the number, name
     * and image saved by setCallTarget are sent. Both paths enable orientation tracking and use
     * request code 19.
     */
    public void startCallScreen() {
        try {
            if (AppConfig.callingEnabled) {
                Log.e("callfromDialerFragment","true");
                Intent callIntent = new Intent(this,CallingScreen.class);
                Log.e("1PhoneNumberofCalling",""+DialerFragment.lastDialedNumber);
                callIntent.putExtra("PhoneNumberofCalling",DialerFragment.lastDialedNumber);
                callIntent.putExtra("VideoEnabled", false);
                callIntent.putExtra("openOnlyIncoming", false);
                callIntent.putExtra("incomingOrOut", 0);

                enableOrientationListener();
                startActivityForResult(callIntent, 19);
            }else {
                Log.e("callfromDialerFragment", "flase");
                Intent callIntent = new Intent(this, CallingScreen.class);
                callIntent.putExtra("VideoEnabled", false);
                callIntent.putExtra("NameofCalling", contactName);
                callIntent.putExtra("PhoneNumberofCalling", phoneNumber);
                callIntent.putExtra("imageurl", imageUrl);
                callIntent.putExtra("openOnlyIncoming", false);
                callIntent.putExtra("incomingOrOut", 0);

                enableOrientationListener();
                startActivityForResult(callIntent, 19);
            }

        }catch ( NullPointerException n)
        {
            n.printStackTrace();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }




    /**
     * Fetches the balance in the background: doInBackground gets the raw balance text, and
     * onPostExecute, on the main thread, parses it into the shared label and the balance
     * preference. A new instance is created for each run, so value starts false every time.
     */
    public final class BalanceTask extends AsyncTask {
        /**
         * Written by fetchBalance on the worker thread and read in onPostExecute. It is true only
         * when the HTTP status was successful and the body was read.
         */
        boolean value = false;


        @Override
        protected Object doInBackground(Object[] params) {
            String balanceAmount = fetchBalance();
            return balanceAmount;
        }

        @Override
        protected void onPostExecute(Object o) {
            // A null or blank result leaves the label unchanged, while a non-blank result with
            // value false clears it.
            String message = (String)o;

            try {
                if (message != null) {
                    message = message.trim();
                    if (message.length() > 0) {

                        try{

                            if (value){
                                // Text containing "???" or "Invalid Account" shows and stores
                                // 0.00.
                                if(message.contains("???"))
                                {
                                    AppConfig.statusText.setText("0.00");

                                    prefs.setBalance("0.00");
                                }
                                else if(message.contains("Invalid Account"))
                                {
                                    AppConfig.statusText.setText("0.00");

                                    prefs.setBalance("0.00");
                                }
                                else {
                                    // With a space, only the first word is used, stripped of
                                    // everything but digits and dots. For example "12.3456 USD"
                                    // gives "12.3456", which "#.##" formats as "12.35".
                                    if(message.contains(" ")) {
                                        String[] balance = message.split("\\s+");
                                        String balance_value = balance[0].replaceAll("[^0-9.]", "");
                                        Log.e("", balance_value);
                                        try {

                                            double parseDouble = Double
                                                    .parseDouble(balance_value);
                                            DecimalFormat decimalFormat = new DecimalFormat(
                                                    "#.##");

                                            String format = decimalFormat.format(
                                                    parseDouble).toString();
                                            AppConfig.statusText.setText(format);

                                            prefs.setBalance(format);
                                        } catch (NumberFormatException ex) {
                                            // If the stripped text is not a number, such as an
                                            // empty string or "1.2.3", it is shown and stored
                                            // unformatted.
                                            AppConfig.statusText.setText(balance_value);
                                            prefs.setBalance(balance_value);

                                        }
                                    }
                                    else
                                    {
                                        // Without a space the whole text is stripped. For example
                                        // "$5.50" gives "5.50", which formats as "5.5", because
                                        // "#.##" drops trailing zeros.
                                        String message_value = message.replaceAll("[^0-9.]", "");
                                        Log.e("", message_value);
                                        try {

                                            double parseDouble = Double
                                                    .parseDouble(message_value);
                                            DecimalFormat decimalFormat = new DecimalFormat(
                                                    "#.##");

                                            String format = decimalFormat.format(
                                                    parseDouble).toString();
                                            AppConfig.statusText.setText(format);

                                            prefs.setBalance(format);
                                        } catch (NumberFormatException ex) {
                                            AppConfig.statusText.setText(message_value);
                                            prefs.setBalance(message_value);

                                        }

                                    }

                                }

                            }
                            else {
                                AppConfig.statusText.setText("");
                            }
                        } catch (Exception ex) {
                            // Any other failure in parsing or display clears the label.
                            ex.printStackTrace();

                            AppConfig.statusText.setText("");
                        }

                    }
                }
            } catch (Exception e) {
                AppConfig.statusText.setText("");
            }
        }



        /**
         * Sends a blocking GET on the worker thread to the stored balance link followed by the
         * username. It returns the body text on success and null when the status is unsuccessful
         * or any exception occurs.
         */
        private String fetchBalance(){
            String result = null;
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();

                // The connect, write and read timeouts are each set to 10000 seconds.
                builder.connectTimeout(10000L, TimeUnit.SECONDS);
                builder.writeTimeout(10000L, TimeUnit.SECONDS);
                builder.readTimeout(10000L, TimeUnit.SECONDS);

                OkHttpClient client = builder.build();
                Request request = new Request.Builder().url(prefs.getBlink()+prefs.getUsername()).build();


                okhttp3.Response response = client.newCall(request).execute();

                // Only a successful status sets value to true. If reading the body then throws,
                // value goes back to false and the result stays null.
                if (response.isSuccessful()) {
                    result = null;
                    try {
                        value = true;
                        result = response.body().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                        value = false;
                    }
                } else {
                    value = false;
                    // The unsuccessful response is closed so its connection is released.
                    response.close();
                }
            } catch (Exception e) {
                // A network exception leaves value at its current setting and the result null, so
                // onPostExecute leaves the label unchanged.
                e.printStackTrace();
            }

            return result;
        }

    }


    /**
     * The order of the addFragment calls fixes the page indices (0 dialer, 1 contacts, 2 recent),
     * and the tab setup and page listener in onCreate rely on that order.
     */
    private void setupViewPager(ViewPager viewPager) {

        HomePagerAdapter homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        homePagerAdapter.addFragment(new DialerFragment(), "Call");
        homePagerAdapter.addFragment(new ContactListFragment(), "Contacts");
        homePagerAdapter.addFragment(new RecentCallFragment(), "Recent");
        viewPager.setAdapter(homePagerAdapter);

    }




    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {

            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Back asks for confirmation instead of closing the screen directly.
     */
    @Override
    public void onBackPressed() {

        showExitDialog();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the menu so it does not stay on screen after pausing; the catch covers a null
        // menu when onCreate returned early.
        try {
            popupMenu.dismiss();
        }
        catch (NullPointerException e)
        {

        }
    }


    /**
     * Holds fragments and titles in two parallel lists indexed by page position. setupViewPager
     * fills them before the adapter is attached, and nothing changes them afterwards.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {


        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment stored for the position. FragmentPagerAdapter asks for it only
            // when the fragment manager has no fragment for that page yet.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Adds to both lists together, so a title's index always matches its fragment's index.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * An intent whose Notification extra is true opens the call screen only if calls exist, then
     * stops. Any other new intent opens the call screen whenever the core has calls.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            boolean notificationFlag = bundle.getBoolean("Notification", false);
            if (notificationFlag) {
                if(CoreProvider.getCore().getCallsNb() > 0){
                    CoreProvider.getCore().getCalls();
                    startCallScreen();
                }
                return;
            }
        }

        if(CoreProvider.getCore().getCalls().length > 0) {
            if (CoreProvider.getCore().getCalls().length > 0) {
                startCallScreen();

            }
        }
    }

    /**
     * Reuses the logout popup layout, as the clear-log dialog does, with its own message text.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(Home.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.popup_warnings_logout);

        // Touching outside the dialog cancels it, which behaves like pressing No.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Button btnMakeYes = (Button) dialog.findViewById(R.id.btn_logout_yes);
        Button btnMakeNo = (Button) dialog.findViewById(R.id.btn_logout_no);

        TextView txt_is_device_text = (TextView) dialog.findViewById(R.id.txt_logout);
        txt_is_device_text.setText("Do you really want to exit?");

        btnMakeYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Marks the exit in preferences and stops OdioLibService before finishing, so
                // leaving from here also ends the background service.
                Home.this.prefs.setExit(true);
                stopService(new Intent(Intent.ACTION_MAIN).setClass(Home.this, OdioLibService.class));
                Home.this.finish();
            }
        });

        btnMakeNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Creates the listener on first use and reuses it afterwards; enable is called each time a
     * call screen opens. The method is synchronized so two callers cannot each create a listener.
     */
    private synchronized void enableOrientationListener() {
        if(orientationListener == null) {
            orientationListener = new OrientationHandler(this);

        }
        orientationListener.enable();
    }


    /**
     * Follows the physical device angle while calls are shown and passes the snapped rotation to
     * the core.
     */
    private class OrientationHandler extends OrientationEventListener {

        public OrientationHandler(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int angle) {
            // ORIENTATION_UNKNOWN is reported when the device lies flat; in that case the last
            // rotation is kept.
            if (angle == OrientationEventListener.ORIENTATION_UNKNOWN) return;

            // Snap the angle to 0, 90, 180 or 270 degrees
            int newRotation = currentRotation;
            // Angles from 45 to 134 snap to 90, from 135 to 224 to 180, from 225 to 315 to 270,
            // and all others to 0. For example, an angle of 100 gives 90.
            if (angle >= 45 && angle <= 315) {
                newRotation = 270;
                if (angle < 135) newRotation = 90;
                else if (angle < 225) newRotation = 180;
            } else newRotation = 0;

            // The core is only updated when the snapped value changes, so small movements within
            // one band cause no calls.
            if (currentRotation != newRotation) {
                currentRotation = newRotation;
                // The core receives the mirrored angle: 90 becomes (360-90)%360 = 270, 180 stays
                // 180, and 0 stays 0 because of the modulo.
                int rotation = (360 - currentRotation) % 360;

                LinphoneCore lc = CoreProvider.getCore();
                if(lc != null) {
                    lc.setDeviceRotation(rotation);
                    LinphoneCall currentCall = lc.getCurrentCall();
                    // An active call with camera and video both on is updated with null
                    // parameters, so the core sends the video again using the new device rotation.
                    if (currentCall != null && currentCall.cameraEnabled() && currentCall.getCurrentParamsCopy().getVideoEnabled()){
                        lc.updateCall(currentCall, null);
                    }
                }
            }
        }
    }




}
