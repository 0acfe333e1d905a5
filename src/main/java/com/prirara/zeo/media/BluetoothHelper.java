/*
 * Routes audio to Bluetooth SCO at init time, but only when a headset profile is already
 * connected.
 */
package com.prirara.zeo.media;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

/**
 * Sends call audio to a connected Bluetooth headset, when there is one.
 */
public class BluetoothHelper {

    public static void init(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, which skips routing
        // entirely.
        if (adapter != null && adapter.isEnabled()
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
            AudioManager audioManager = AudioRouter.audioManager(context);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
    }
}
