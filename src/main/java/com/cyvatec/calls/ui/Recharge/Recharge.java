/*
 * An activity that takes a prepaid card number and tops up the signed-in user's balance through a
 * two-step exchange with an HTTP gateway. Tapping the recharge button sends a first request signed
 * with an MD5 hash of a fixed value, the stored username and the auth key. If that reply carries a
 * status=110 nonce, a second request is sent, hashed with the server's nonce in place of the fixed
 * value. The second reply decides whether success or failure is shown. Both requests share the
 * activity's progress dialog and stored credentials, and each step runs inside the previous step's
 * callback, so the order is kept.
 */
package com.cyvatec.calls.ui.Recharge;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvatec.calls.R;
import com.cyvatec.calls.common.AppPreferences;
import com.cyvatec.calls.common.NetworkChecker;
import com.cyvatec.calls.common.NetworkTypeDetector;
import com.cyvatec.calls.data.networks.APIService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Recharge extends AppCompatActivity {
    /**
     * Supplies the username and auth key that go into both hashes; it is only assigned in
     * onCreate.
     */
    AppPreferences nonceHelper;
    /**
     * Recreated on every recharge tap and shared by the nested callbacks, which cancel it once a
     * reply arrives.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the trimmed text from the latest tap; the request uses a final copy of it, so later
     * edits do not reach a call already in flight.
     */
    String cardNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custome_alert_recharge);

        nonceHelper = new AppPreferences(this);

        // Declared final so the anonymous click listener below can read the field when the button
        // is tapped.
        final EditText cardNumberField = (EditText) findViewById(R.id.txt_cardNumber);

        TextView btnCancel = (TextView) findViewById(R.id.btncancel);
        // The recharge action is wired to the view whose id is btnclearLog.
        TextView btnRecharge = (TextView) findViewById(R.id.btnclearLog);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Closes the screen without sending anything.
                finish();
            }
        });

        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                cardNumber = cardNumberField.getText().toString().trim();
                // Because the text was trimmed first, input made only of spaces counts as empty
                // and is rejected here.
                if (cardNumber.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), "Enter a valid card number", Toast.LENGTH_SHORT).show();
                } else {
                    // Used twice in the first request: as the first part of the hash input and as
                    // the last request argument. The retry replaces it with the server nonce in
                    // both places.
                    final String FWVERSION = "E8DB6F7";

                    // Hashes the concatenation of the three strings, so a username "u1" and auth
                    // key "k1" give the input "E8DB6F7u1k1".
                    final String nonceResponse = md5Digest(FWVERSION, nonceHelper.getUsername(), nonceHelper.getAuthKey());
                    final String cardNo = cardNumber;
                    final String userN = nonceHelper.getUsername();

                    Log.e("Nonce==", userN);
                    Log.e("Nonce==", FWVERSION);

                    progressDialog = new ProgressDialog(Recharge.this);
                    NetworkChecker netChecker = new NetworkChecker(getApplicationContext());
                    // A second preferences reader built from the application context; the retry
                    // callback reads the username and auth key again through it.
                    final AppPreferences nonceHelper1 = new AppPreferences(getApplicationContext());
                    // When offline, only a toast appears, no request is made, and the activity
                    // stays open.
                    if (netChecker.isConnected()) {
                        progressDialog.show();
                        try {
                            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                            // The interceptor logs full request and response bodies for every call
                            // made through this client.
                            OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();

                            // No converter is added, so both calls return a raw ResponseBody that
                            // is read as text below.
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl("http://voip-gateway.example").client(httpClient)
                                    .build();
                            new NetworkTypeDetector(getApplicationContext()).detect();

                            APIService apiService = retrofit.create(APIService.class);

                            // The argument order is action, "1", card, username, hash, then the
                            // fixed value; the retry keeps this order and changes only the last
                            // two.
                            Call<ResponseBody> call = apiService.rechargeCard("recharge", "1", cardNo, userN, nonceResponse, FWVERSION);

                            // enqueue returns at once; Retrofit on Android delivers the callbacks
                            // on the main thread, which is why they can touch the dialog and show
                            // toasts.
                            call.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // If reading the body throws, the string stays "NULL". That is
                                    // non-empty and lacks the status marker, so the reply ends in
                                    // the generic network-error branch.
                                    String responseobj = "NULL";
                                    try {
                                        responseobj = new String(response.body().bytes());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // An empty body is treated as a lost connection: the dialog is
                                    // closed and the screen finishes.
                                    if (TextUtils.isEmpty(responseobj)) {
                                        progressDialog.cancel();
                                        Toast.makeText(getApplicationContext(), "Seems you have lost connection to Callnet network. Check your Wifi/Data connection.", Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        Log.e("---", responseobj);
                                        // The server answers with its own nonce; the recharge is retried with it
                                        if (responseobj.contains("status=110,nonce")) {
                                            // For a reply "status=110,nonce=ab12 ", str[1] is
                                            // "ab12 " and trimming yields "ab12". If the marker
                                            // appears more than once, only the text between its
                                            // first and second occurrence is kept.
                                            String[] str = responseobj.split(",nonce=");
                                            final String nonceResponse1 = str[1].trim();
                                            final String nonceU = nonceResponse1.trim();
                                            Log.e("-nonce--", nonceU + "");

                                            // Same hashing as the first request, but the server
                                            // nonce leads the input: "ab12" + "u1" + "k1" gives
                                            // "ab12u1k1".
                                            final String nonceResponse2 = md5DigestRetry(nonceU, nonceHelper1.getUsername(), nonceHelper1.getAuthKey());
                                            final String cardNo1 = cardNo;
                                            final String userN1 = nonceHelper1.getUsername();

                                            Log.e("NewNonce==", userN1);
                                            Log.e("NewNonce==", nonceU);

                                            // Connectivity is checked again before the retry,
                                            // because the state may have changed since the first
                                            // tap. When offline here, only a toast is shown.
                                            if (new NetworkChecker(getApplicationContext()).isConnected()) {

                                                try {
                                                    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                                                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                                                    OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();

                                                    Retrofit retrofit = new Retrofit.Builder()
                                                            .baseUrl("http://voip-gateway.example").client(httpClient)
                                                            .build();
                                                    new NetworkTypeDetector(getApplicationContext()).detect();

                                                    APIService apiService = retrofit.create(APIService.class);

                                                    // The server nonce now fills both the hash and the
                                                    // last argument, where the first request sent the
                                                    // fixed value.
                                                    Call<ResponseBody> call1 = apiService.rechargeCard("recharge", "1", cardNo1, userN1, nonceResponse2, nonceU);

                                                    call1.enqueue(new Callback<ResponseBody>() {
                                                        @Override
                                                        public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                            String responseobj = "NULL";
                                                            try {
                                                                // The same "NULL" fallback applies. Since "NULL"
                                                                // does not contain "118", a body that cannot be read
                                                                // ends as a failed recharge.
                                                                responseobj = new String(response.body().bytes());
                                                            } catch (Exception ex) {
                                                                ex.printStackTrace();
                                                            }


                                                            if (TextUtils.isEmpty(responseobj)) {
                                                                progressDialog.cancel();
                                                                Toast.makeText(getApplicationContext(), "Seems you have lost connection to Callnet  network. Check your Wifi/Data connection.", Toast.LENGTH_LONG).show();
                                                            } else {
                                                                Log.e("-rdWithNewNonce--", responseobj);
                                                                progressDialog.cancel();
                                                                // Success is any reply containing the substring
                                                                // "118" anywhere; every other non-empty reply is
                                                                // reported as a failure.
                                                                if (responseobj.contains("118")) {
                                                                    Toast.makeText(getApplicationContext(), "Recharge Success.", Toast.LENGTH_LONG).show();
                                                                } else {
                                                                    Toast.makeText(getApplicationContext(), "Recharge Failed.", Toast.LENGTH_LONG).show();
                                                                }

                                                            }
                                                            // Every retry response, whether empty, success or
                                                            // failure, closes the screen.
                                                            finish();
                                                        }

                                                        @Override
                                                        public final void onFailure(Call<ResponseBody> call, Throwable t) {
                                                            Toast.makeText(getApplicationContext(), "Seems you have lost connection to Callnet network. Check your Wifi/Data connection.", Toast.LENGTH_LONG).show();
                                                            finish();
                                                        }


                                                    });

                                                } catch (Exception ex) {
                                                    ex.printStackTrace();

                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Seems you have lost connection to Callnet network. Check your Wifi/Data connection.", Toast.LENGTH_LONG).show();
                                            }

                                        } else {
                                            // Any non-empty first reply without the status=110
                                            // nonce marker is reported as a generic network error,
                                            // and no retry is made.
                                            progressDialog.cancel();

                                            Toast.makeText(getApplicationContext(), "Network error please try again later", Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    }
                                }

                                @Override
                                public final void onFailure(Call<ResponseBody> call, Throwable t) {
                                    progressDialog.cancel();
                                    Toast.makeText(getApplicationContext(), "Seems you have lost connection to Callnet network. Check your Wifi/Data connection.", Toast.LENGTH_LONG).show();

                                    finish();
                                }
                            });

                        } catch (Exception ex) {
                            // An exception while building or sending the first request is only
                            // printed; nothing further happens for that tap.
                            ex.printStackTrace();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Seems you have lost connection to Callnet  network. Check your Wifi/Data connection.", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

    }


    /**
     * Joins the three strings and returns the lowercase hex MD5 of their bytes in the platform
     * default charset. The result is always 32 characters when MD5 is available, and "" if the
     * algorithm is missing.
     */
    public static final String md5Digest(String str, String str1, String str2) {
        String str3 = str + str1 + str2;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(str3.getBytes());
            byte[] b = instance.digest();
            final StringBuilder hexstring = new StringBuilder();

            // Masking with 255 turns a negative byte into its unsigned value, so -1 becomes 255
            // and prints as "ff" instead of a sign-extended "ffffffff".
            for (byte b1 : b) {
                String str4;
                // Left-pads single-digit values, so byte 10 gives "a" and is written as "0a"; this
                // keeps every byte at exactly two hex characters.
                for (str4 = Integer.toHexString(b1 & 255); str4.length() < 2; str4 = '0' + str4) {
                }
                hexstring.append(str4);
            }

            return hexstring.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Only reached when MD5 is unavailable, and the caller then sends an empty hash.
        return "";
    }


    /**
     * Performs exactly the same computation as md5Digest, so equal inputs give equal digests. It
     * is called with the server nonce as the first string.
     */
    public static final String md5DigestRetry(String str, String str1, String str2) {
        String str3 = str + str1 + str2;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(str3.getBytes());
            byte[] b = instance.digest();
            final StringBuilder hexstring = new StringBuilder();

            for (byte b1 : b) {
                String str4;
                // Same two-character padding as in md5Digest: byte 5 becomes "05".
                for (str4 = Integer.toHexString(b1 & 255); str4.length() < 2; str4 = '0' + str4) {
                }
                hexstring.append(str4);
            }

            return hexstring.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns an empty hash only when the MD5 algorithm cannot be obtained.
        return "";
    }
}
