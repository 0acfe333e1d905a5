/*
 * Shows the stored username and password and the last fetched balance as read-only text. The
 * values are read once, in onCreate, and are not refreshed while the screen stays open.
 */
package com.prirara.zeo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.zella.dialer.app.R;
import com.prirara.zeo.utils.Constants;

public class Myaccount extends Activity {

    TextView pinView, passViev,  balanceView;
    SharedPreferences prefs;
    String username;

    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_color)));

        pinView = (TextView) findViewById(R.id.pin);
        passViev = (TextView) findViewById(R.id.password);
        balanceView = (TextView) findViewById(R.id.balance);
        prefs = getSharedPreferences("user_acc_pref", MODE_PRIVATE);
        String password;
        // A missing name reads as "", so the text below shows an empty username rather than
        // failing.
        username = prefs.getString("PREF_USER_NAME", "");

        // When "OTP" appears anywhere in the name, the first three characters are dropped. A missing
        // name reads as "" and skips this.
        if(username.contains("OTP")){
            // For example, "OTP12345" becomes "12345". The cut is always the first three
            // characters, wherever "OTP" occurs in the name.
            username = username.substring(3,username.length());
        }
        try {

            pinView.setText("Username : " + username);

            // A missing password also reads as "". Any failure while filling the views is logged,
            // and the remaining views stay as the layout left them.
            password = prefs.getString("PREF_USER_PASSWORD", "");

            passViev.setText("Password : " + password);
            // The balance is the last one fetched, Constants.lastBalance.
            balanceView.setText("Balance     : " + Constants.lastBalance);
        } catch (Exception ex) {
            Log.e("exception", "myaccount ********************" + ex.getMessage());
        }


    }


}
