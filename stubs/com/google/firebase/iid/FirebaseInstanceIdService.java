// Stand-in for the push client's token service (the served versions need AndroidX and drop this class); only the members the app's code reaches.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base of the app's token service. */
public class FirebaseInstanceIdService extends Service {
    /** Called when the registration token changes; the app's subclass overrides it. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
