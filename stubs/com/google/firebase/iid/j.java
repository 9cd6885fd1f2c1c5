// Stand-in for the push client's instance-ID store (shrunk name, library not served); only the members the app's code reaches.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

/** The push client's preference store "com.google.android.gms.appid" and the lock that guards it. */
public final class j {
    public static final String PREFS = "com.google.android.gms.appid";
    /** Held while the topic queue or the token is read and rewritten. */
    public static final Object a = new Object();
    public final Store b;

    public j(Context context) {
        b = new Store(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE));
    }

    public static final class Store {
        public final SharedPreferences a;

        Store(SharedPreferences prefs) {
            a = prefs;
        }
    }
}
