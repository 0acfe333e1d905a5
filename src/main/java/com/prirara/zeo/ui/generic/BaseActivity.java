package com.prirara.zeo.ui.generic;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.prirara.zeo.ui.CallLandingActivity;
import com.prirara.zeo.ui.Myaccount;
import com.prirara.zeo.ui.SettingsPreferenceActivity;
import com.prirara.zeo.ui.listeners.CallLogListener;
import com.zella.dialer.app.R;

/**
 * Hosts the tabs; a number picked from the call log or a contact is called as the dial pad
 * calls it. Its menu opens the audio settings and the account screen.
 */
public class BaseActivity extends AppCompatActivity implements CallLogListener {

    @Override
    public void onCallClick(String number) {
        AppConfig.callNumber = number;
        startActivity(new Intent(this, CallLandingActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_audio_settings) {
            startActivity(new Intent(this, SettingsPreferenceActivity.class));
            return true;
        } else if (item.getItemId() == R.id.menu_my_account) {
            startActivity(new Intent(this, Myaccount.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
