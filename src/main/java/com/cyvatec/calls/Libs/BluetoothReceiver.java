package com.cyvatec.calls.Libs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.linphone.core.LinphoneCore;

/**
 * Routes call audio to a Bluetooth headset: a connected headset during a call starts SCO, and the
 * SCO state decides whether audio goes to it. One shared instance; OdioLibService gives it its
 * context and Home registers it.
 */
public final class BluetoothReceiver extends BroadcastReceiver {
    private static final BluetoothReceiver instance = new BluetoothReceiver();
    public Context context;
    private boolean registered = false;
    boolean headsetConnected = false;
    boolean scoOn = false;

    public static BluetoothReceiver getInstance() {
        return instance;
    }

    public boolean isRegistered() {
        return registered;
    }

    /** Whether OdioLibService has given it a context to be registered with. */
    public boolean canRegister() {
        return context != null;
    }

    /** Called once registered: reads the current SCO state. */
    public void refreshState() {
        registered = true;
        scoOn = audio().isBluetoothScoOn();
    }

    void release() {
        if (registered) context.unregisterReceiver(this);
        registered = false;
        context = null;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
            scoOn = state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
            audio().setBluetoothScoOn(scoOn);
        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_DISCONNECTED);
            headsetConnected = state == BluetoothProfile.STATE_CONNECTED;
            LinphoneCore core = CoreProvider.getCore();
            if (headsetConnected && core != null && core.getCallsNb() > 0) {
                audio().startBluetoothSco();
            } else if (!headsetConnected) {
                audio().stopBluetoothSco();
                audio().setBluetoothScoOn(false);
                scoOn = false;
            }
        }
    }

    private AudioManager audio() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
