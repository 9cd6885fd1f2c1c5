/*
 * Carries the context, dialog and preferences of one service request to InitCallback. The progress
 * dialog must be set before the request is enqueued, because both callback paths dismiss it. A
 * reply's body is ignored: a SipProvisioner built from the stored service code is posted to the
 * provisioning server with the API-key interceptor, and ProvisionCallback handles the answer.
 */
package com.cyvatec.calls.network;

import android.app.ProgressDialog;
import android.content.Context;

import com.cyvatec.calls.common.AppConfig;
import com.cyvatec.calls.common.AppPreferences;
import com.cyvatec.calls.data.networks.APIService;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The *999# service request: DialerFragment shows the progress dialog and sends the init request;
 * its reply asks the provisioning server again, so that the existing account gets the new settings.
 */
public final class ServiceRequest {
    public Context context;
    public ProgressDialog progressDialog;
    final AppPreferences prefs;

    public ServiceRequest(Context context, AppPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    /** Closes the dialog either way; a reply re-runs provisioning with the special code. */
    public static final class InitCallback implements Callback<ResponseBody> {
        final ServiceRequest request;

        public InitCallback(ServiceRequest request) {
            this.request = request;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            request.progressDialog.dismiss();
            SipProvisioner provisioner = new SipProvisioner(request.context,
                    request.prefs.sharedPreferences.getString("serviceCode", "39757"));
            provisioner.specialCode = "*999#";
            provisioner.prefs = request.prefs;
            try {
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .addInterceptor(new ApiKeyInterceptor(provisioner)).build();
                // The base URL is built again from the server address setting each time, and the
                // network type is sent as the platform field.
                new Retrofit.Builder().baseUrl("https://" + provisioner.prefs.getServerAddress()).client(client).build()
                        .create(APIService.class).serviceCodeApiPost(provisioner.userId, AppConfig.networkType)
                        .enqueue(new ProvisionCallback(provisioner));
            } catch (Exception e) {
                // A failure here is only printed; no provisioning request is sent, and the dialog
                // is already closed.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            request.progressDialog.dismiss();
        }
    }
}
