// Stand-in for the push client's instance ID (shrunk library, not served); only the members the app's code reaches.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import android.content.SharedPreferences;

import java.security.SecureRandom;

public final class FirebaseInstanceId {
    static final String TOKEN_KEY = "token";
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseInstanceId instance;

    /** The store of the current instance; set by getInstance(). */
    public static j a;
    /** The app whose Context this instance uses. */
    public final FirebaseApp b;

    private FirebaseInstanceId(FirebaseApp app) {
        b = app;
    }

    /** The instance of the current FirebaseApp (rebuilt when the app was initialised anew). */
    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.b != app) {
            instance = new FirebaseInstanceId(app);
            a = new j(app.a());
        }
        return instance;
    }

    /** The stored registration token; the first call makes and stores a random one. */
    public String getToken() {
        synchronized (j.a) {
            SharedPreferences prefs = a.b.a;
            String token = prefs.getString(TOKEN_KEY, null);
            if (token == null) {
                token = random(22) + ":" + random(140);
                prefs.edit().putString(TOKEN_KEY, token).commit();
            }
            return token;
        }
    }

    private static String random(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
