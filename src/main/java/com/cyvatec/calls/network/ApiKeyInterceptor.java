package com.cyvatec.calls.network;

import a.ab;
import a.t;

import com.cyvatec.calls.common.AppConfig;

import java.io.IOException;

/**
 * Interceptor class for setting of custom header to API client
 */
public final class ApiKeyInterceptor implements t {

    final SipProvisioner provisioner;
    public ApiKeyInterceptor(SipProvisioner provisioner){
        this.provisioner= provisioner;
    }

    @Override
    public final ab a(t.a_2 chain ) throws IOException {
        // Adds an X-API-Key header to every request. Appending "" turns a null secret into the
        // text "null".
        return chain.a(chain.a().a().a("X-API-Key", AppConfig.authSecret + "").a());
    }

}
