package com.cyvatec.calls.Libs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Told by the push service of each new token: stores it and sets FCMRefresh, so that Home's next
 * resume subscribes to the "Android" topic again.
 */
public class PushTokenService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("FCMToken", FirebaseInstanceId.getInstance().getToken());
        editor.putBoolean("FCMRefresh", true);
        editor.apply();
    }
}
