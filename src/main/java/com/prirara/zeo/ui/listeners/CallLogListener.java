package com.prirara.zeo.ui.listeners;

/**
 * Calls a number picked from the call log or a contact.
 */
public interface CallLogListener {

    void onCallClick(String number);
}
