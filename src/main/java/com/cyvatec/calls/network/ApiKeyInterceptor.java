/*
 * Adds an X-API-Key header with AppConfig.authSecret to each OkHttp request and passes the rebuilt
 * request down the chain.
 */
package com.cyvatec.calls.network;

import okhttp3.Interceptor;
import okhttp3.Response;

import com.cyvatec.calls.common.AppConfig;

import java.io.IOException;

/**
 * Interceptor class for setting of custom header to API client
 */
public final class ApiKeyInterceptor implements Interceptor {

    final SipProvisioner provisioner;
    public ApiKeyInterceptor(SipProvisioner provisioner){
        this.provisioner= provisioner;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain ) throws IOException {
        // addHeader appends, so a request that already carries this header ends up with both
        // values.
        return chain.proceed(chain.request().newBuilder().addHeader("X-API-Key", AppConfig.authSecret + "").build());
    }

}
