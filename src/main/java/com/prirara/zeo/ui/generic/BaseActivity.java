package com.prirara.zeo.ui.generic;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.prirara.zeo.ui.CallLandingActivity;
import com.prirara.zeo.ui.listeners.CallLogListener;

/**
 * Hosts the tabs; a number picked from the call log or a contact is called as the dial pad
 * calls it.
 */
public class BaseActivity extends AppCompatActivity implements CallLogListener {

    @Override
    public void onCallClick(String number) {
        AppConfig.callNumber = number;
        startActivity(new Intent(this, CallLandingActivity.class));
    }
}
