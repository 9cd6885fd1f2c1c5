// Stand-in for the push client's app handle (the served versions need AndroidX); only what the app's code reaches.
package com.google.firebase;

import android.content.Context;

/** Holds the application Context that the push client's parts hand on. */
public final class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Replaces any earlier instance (a new Application gets a new one). */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        instance = new FirebaseApp(app != null ? app : context);
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized: FirebaseInitProvider has not run");
        }
        return instance;
    }

    /** The application Context. */
    public Context getApplicationContext() {
        return context;
    }
}
