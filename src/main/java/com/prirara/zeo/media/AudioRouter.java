/*
 * Wraps AudioManager for calls. saveState records the mode and speakerphone flag in static fields,
 * and restoreState writes them back. The static fields are shared by all callers.
 */
package com.prirara.zeo.media;

import android.content.Context;
import android.media.AudioManager;

import com.prirara.zeo.ui.MainActivity;

/**
 * Routes call audio: call mode, speakerphone and Bluetooth SCO, and the state to return to.
 */
public class AudioRouter {

    /**
     * These defaults are what restoreState applies if saveState never ran.
     */
    static int savedMode = AudioManager.MODE_NORMAL;
    static boolean savedSpeakerphone = false;

    static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void saveState() {
        // Uses the static application context from MainActivity, so that context must be set
        // before this runs.
        AudioManager audioManager = audioManager(MainActivity.appContext);
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
    }

    public static void restoreState() {
        AudioManager audioManager = audioManager(MainActivity.appContext);
        audioManager.setMode(savedMode);
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
    }

    public static void setCallMode() {
        audioManager(MainActivity.appContext).setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public static void toggleSpeakerphone(Context context) {
        AudioManager audioManager = audioManager(context);
        audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
    }

    public static void toggleBluetooth(Context context) {
        AudioManager audioManager = audioManager(context);
        if (audioManager.isBluetoothScoOn()) {
            // The SCO flag is cleared before the link is stopped.
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        } else {
            // The SCO link is started before the flag is set.
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
    }
}
