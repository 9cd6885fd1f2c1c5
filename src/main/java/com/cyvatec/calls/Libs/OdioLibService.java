/*
 * Starts the SIP core when the service is created and tears it down, along with the Bluetooth
 * receiver, when it is destroyed; the static flag tells other code whether the core came up.
 */
package com.cyvatec.calls.Libs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.linphone.mediastream.Log;

/** Runs the SIP core: starting the service makes CoreProvider ready, stopping it releases the core. */
public class OdioLibService extends Service {
    private static boolean running = false;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            CoreProvider.start(this);
            // Set only after start succeeds, so isRunning stays false if the core failed to start.
            running = true;
        } catch (Exception e) {
            Log.e("OdioLibService", "core not started: " + e);
        }
        BluetoothReceiver.getInstance().context = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        // Released first because it unregisters itself with the context it was given here.
        BluetoothReceiver.getInstance().release();
        CoreProvider.stop();
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
