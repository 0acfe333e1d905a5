/*
 * Collects a phone number, puts the selected country dialing code in front of it, saves it in the
 * "user_acc_pref" preferences and asks the backend to send a one-time code. If that succeeds, it
 * hands over to StartActivity. onCreate reads the same preferences first and goes straight to
 * StartActivity when the auto-login flag is set and a user name is stored. signIn checks the input
 * and the network before calling requestOtp. requestOtp sends the HTTP POST on a background thread
 * and returns to the UI thread for every dialog and toast.
 */
package com.prirara.zeo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;
import com.zella.dialer.app.R;
import com.prirara.zeo.ui.generic.AppConfig;
import com.prirara.zeo.utils.Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends Activity {

    EditText phoneNumberField;

    SharedPreferences prefs = null;

    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();


    private CheckBox rememberMeBox = null;


    /**
     * Static state that onCreate writes: the latest created instance, the application context, and
     * the user name and password read from preferences.
     */
    public static SignInActivity instance;
    public static String sipHost = null;
    public static String userName = null;
    public static String userPassword = null;
    public static String sessionToken = null;
    public static Context appContext = null;

    String tag = "MM-MSGIND";

    String phoneNumber;
    boolean loggedIn = false;

    CountryCodePicker countryCodePicker;

    /**
     * Shows a spinner that can't be cancelled, then posts the form field mobileNo on a new thread.
     * A reply code of "200" shows the server message, finishes this activity and opens
     * StartActivity. Any other code shows the server's "message". Any exception shows "Service
     * Unavailable"; this covers network errors, a reply that isn't JSON, or a missing "code" or
     * "message". Each branch dismisses the spinner on the UI thread, because the user has no other
     * way to close it.
     */
    public void requestOtp(final String mobileNumber) {

        final ProgressDialog progressDialog = new ProgressDialog(SignInActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);


                try {
                    String servlet = AppConfig.apiBaseUrl + "subscriber/otprequest?";

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(servlet);

                    nameValuePairs.add(new BasicNameValuePair("mobileNo", mobileNumber));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);

                    Log.e("Result for login page", nameValuePairs.toString());

                    String responseText = EntityUtils.toString(response.getEntity(), "UTF-8");
                    // The body has already been read into responseText, so the connection manager
                    // can be shut down here without losing the reply.
                    httpclient.getConnectionManager().shutdown();

                    if (AppConfig.debug) {
                        Log.e("Result for login page", responseText);
                    }
                    JSONObject jobj = new JSONObject(responseText);
                    final String code = jobj.getString("code");
                    final String message = jobj.getString("message");

                    // getString also returns a numeric JSON 200 as the text "200", so a string
                    // compare works for either form.
                    if (code.equals("200")) {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(SignInActivity.this, message, Toast.LENGTH_SHORT).show();
                                // Finishing first removes the sign-in screen from the back stack,
                                // so Back from StartActivity doesn't return here.
                                finish();

                                startActivity(new Intent(SignInActivity.this, StartActivity.class));

                            }
                        });


                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    progressDialog.dismiss();
                                    Toast.makeText(SignInActivity.this, jobj.getString("message"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                            }
                        });

                    }
                } catch (Exception e) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(SignInActivity.this, "Service Unavailable", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phscreen);

        countryCodePicker = (CountryCodePicker) findViewById(R.id.ccp);
        phoneNumberField = (EditText) findViewById(R.id.phNumber);
        appContext = getApplicationContext();
        instance = this;
        prefs = getSharedPreferences("user_acc_pref", MODE_PRIVATE);
        // StartActivity sets this flag to true once provisioning succeeds, and clears it at the
        // start of each new provisioning attempt.
        loggedIn = prefs.getBoolean(Constants.autoLoginPref, false);
        // An empty default means userName is never null here; only the blank check below matters.
        userName = prefs.getString("PREF_USER_NAME", "");
        userPassword = prefs.getString("PREF_USER_PASSWORD", "");

        // Both conditions must hold: the flag alone, with no stored user name, keeps the user on
        // this screen.
        if (loggedIn) {
            if (userName != null && !userName.trim().equals("")) {
                finish();
                startActivity(new Intent(SignInActivity.this, StartActivity.class));
            }
        }
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    /**
     * Takes a View so it can serve as a layout click handler. After trimming, input shorter than 6
     * characters is rejected; this also covers empty input. For example, "12345" shows the alert
     * and sends nothing.
     */
    public void signIn(View view) {

        SharedPreferences.Editor editor = getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();
        if (phoneNumberField.getText().toString().trim().equals("") || phoneNumberField.getText().toString().trim().length() < 6) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Info");
            builder.setMessage("Please enter valid Number !").setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // The picker's code and the digits are joined with no separator. For example, code 44
            // and input 7700900123 give 447700900123.
            phoneNumber = countryCodePicker.getSelectedCountryCode() + phoneNumberField.getText().toString().trim();
            if (AppConfig.debug) {
                Log.e("PHnumber ------> ", phoneNumber);

            }
            // Saved before the network check. StartActivity.verifyOtp later reads this key as the
            // number to verify.
            editor.putString(Constants.phoneNumberPref, phoneNumber.trim());
            editor.commit();
            editor.apply();
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            // A request is sent only when an active network exists and reports itself as both
            // connected and available; otherwise only a toast appears.
            if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
                requestOtp(phoneNumber);

            } else {
                Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

    }


}
