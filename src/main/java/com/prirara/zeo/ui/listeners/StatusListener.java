package com.prirara.zeo.ui.listeners;

import android.view.View;

/**
 * Receives the SIP status shown on the dial pad, and the dial pad keys' clicks that the
 * hosting activity hands on.
 */
public interface StatusListener {

    void onStatusChanged(String statusText);

    void onCallConnected();

    void onCallDisconnected();

    void numberOnClick(View view);
}
