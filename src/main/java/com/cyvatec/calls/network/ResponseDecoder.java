package com.cyvatec.calls.network;

import android.util.Base64;

import java.nio.charset.Charset;

/** Decodes the "data" field of a provisioning reply: Base64 of UTF-8 JSON. */
public final class ResponseDecoder {
    private ResponseDecoder() {
    }

    public static String decode(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
