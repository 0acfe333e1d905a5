/*
 * Checks the one-time code and provisions the SIP account before opening MainActivity. The code
 * comes either from the keyboard (otpsubmit) or from an incoming SMS (smsReceiver); both paths
 * save it and call verifyOtp. verifyOtp stores the returned credentials and calls onUDPFetchClick,
 * which asks the bound SipService to configure itself. The service replies through a broadcast
 * handled by sipReceiver. Code 3000 stores host and ptime settings, sets auto-login and opens
 * MainActivity; 3001, 3002 and 520 show an error and keep this screen open. onCreate binds the
 * service and registers both receivers, and onDestroy releases them.
 */
package com.prirara.zeo.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.zella.dialer.app.R;
import com.prirara.zeo.logging.Logger;
import com.prirara.zeo.logging.LoggerFactory;
import com.prirara.zeo.service.SipService;
import com.prirara.zeo.service.SipServiceInterface;
import com.prirara.zeo.ui.generic.AppConfig;
import com.prirara.zeo.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class StartActivity extends Activity {

    /**
     * Static copies of values that onCreate reads from preferences. ptimeJson is instead written
     * by sipReceiver and keeps its value across broadcasts.
     */
    public static String opcode = null;

    public static String userName = null;
    public static String password = null;

    public static String serverHost = null;

    public static StartActivity instance;

    Logger logger = LoggerFactory.getLogger(StartActivity.class);
    boolean autoLogin = false;

    EditText otpField;

    private CheckBox recordAudioBox = null;
    private CheckBox silentBox = null;
    boolean otpVerified = false;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or onDestroy.
     * onUDPFetchClick sends nothing while it is false.
     */
    boolean serviceBound = false;
    SharedPreferences prefs = null;
    SipServiceInterface sipService;
    public static Context appContext;
    Intent serviceIntent;
    /**
     * Created by verifyOtp and shared by every later step. It is closed by the error branches, by
     * sipReceiver, by onUDPFetchClick when offline, and by onPause and onDestroy.
     */
    ProgressDialog progressDialog;
    public static String ptimeJson=null;
    /**
     * Builds a message from only the first PDU in the "pdus" extra, then passes it to handleSms.
     */
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) ((Object[]) intent.getExtras().get("pdus"))[0]);
            handleSms(smsMessage);
        }
    };

    private void requestAudioPermission() {
        // Runtime permission requests exist only from API 23 (M) onward; on older versions the
        // permission is granted at install.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    private void handleSms(SmsMessage smsMesage) {

        String msg = smsMesage.getDisplayMessageBody();
        // OTP messages are marked with "R-"; the code is made of the number groups in the body
        if (msg.contains("R-")) {

            // Each match is a decimal such as "12.5", "3." or ".5", or else a plain digit run; all
            // matches are joined in order, dots included. For example, "R-1234 code 56" gives
            // "123456", and "R-12.34" gives "12.34".
            StringBuffer otpDigits = new StringBuffer();
            Pattern p = Pattern.compile("[0-9]+\\.[0-9]*|[0-9]*\\.[0-9]+|[0-9]+");
            Matcher m = p.matcher(smsMesage.getDisplayMessageBody());
            while (m.find()) {
                otpDigits.append(m.group());
            }
            String otp = otpDigits.toString().trim();
            otp = otp.replace("-", "");
            if(AppConfig.debug){
                Log.e("Your received OTP is", otp);
            }

            // From here on, this follows the same path as otpsubmit: show the code, save it under
            // otpPref, then verify it if the network is up.
            otpField.setText(otp);
            SharedPreferences.Editor editor = getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();
            editor.putString(Constants.otpPref, otp);
            editor.commit();
            editor.apply();
            ConnectivityManager conMgr = (ConnectivityManager)getSystemService(this.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if(netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
                verifyOtp(otp);
            } else {
                Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }


        }


    }


    /**
     * Posts mobileNo and otpValue to apiBaseUrl + "subscriber/otpverify?" on a background thread.
     * mobileNo is read from phoneNumberPref, which SignInActivity saved. On a reply code of "200"
     * the spinner stays open, because provisioning continues through onUDPFetchClick. Any other
     * code, or any exception, closes the spinner and shows a toast, as in
     * SignInActivity.requestOtp.
     */
    public void verifyOtp(final String otp) {

        Log.e("validate  **************** >>>>>>>>>>>>"," validate "+prefs.getString(Constants.phoneNumberPref, "9"));
        progressDialog = new ProgressDialog(StartActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait loading...");
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                try {
                    Log.e("validate  **************** >>>>>>>>>>>>",AppConfig.apiBaseUrl + "subscriber/otpverify?");
                    String servlet = AppConfig.apiBaseUrl + "subscriber/otpverify?";
                    // If SignInActivity never saved a number, the default "9" is sent.
                    String mobileNo = prefs.getString(Constants.phoneNumberPref, "9");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(servlet);


                    nameValuePairs.add(new BasicNameValuePair("mobileNo", mobileNo));
                    nameValuePairs.add(new BasicNameValuePair("otpValue", otp));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    if(AppConfig.debug) {
                        Log.e("validate  **************** >>>>>>>>>>>>",nameValuePairs.toString());
                    }

                    String responseText = EntityUtils.toString(response.getEntity(), "UTF-8");

                    if(AppConfig.debug) {
                        Log.e("Result for login page", responseText);
                    }


                    JSONObject jobj = new JSONObject(responseText);
                    final String code = jobj.getString("code");
                    final String message = jobj.getString("message");


                    if (code.equals("200")) {

                        runOnUiThread(new Runnable() {
                            public void run() {

                                try {

                                    SharedPreferences.Editor editor = getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();
                                    // getString returns the text of a nested object as well as a
                                    // plain string, so "data" can arrive either way and still
                                    // parse here.
                                    JSONObject data = new JSONObject(jobj.getString("data"));
                                    if(AppConfig.debug) {
                                        Log.e("Result  data", data.toString());
                                    }
                                    editor.putString("PREF_USER_NAME", data.getString("username"));
                                    editor.putString("PREF_USER_PASSWORD", data.getString("password"));
                                    // The display name pref is filled with the verified mobile
                                    // number from the reply.
                                    editor.putString(Constants.userDisplayNamePref, data.getString("mobileNo"));
                                    editor.commit();
                                    editor.apply();
                                    if(AppConfig.debug) {
                                        Log.e("username", "+++++++++++++++++++++++>>  " + prefs.getString("PREF_USER_NAME",""));
                                    }


                                    Toast.makeText(StartActivity.this, message, Toast.LENGTH_SHORT).show();
                                    // The spinner is left showing on purpose: the broadcast that
                                    // answers the configure request dismisses it.
                                    onUDPFetchClick();

                                } catch (JSONException e3) {
                                    e3.printStackTrace();
                                }
                            }
                        });


                    } else {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    progressDialog.dismiss();
                                    Toast.makeText(StartActivity.this, jobj.getString("message"), Toast.LENGTH_LONG).show();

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
                            Toast.makeText(StartActivity.this, "Service Unavailable", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();


    }

    /**
     * On connect, turns the binder into the AIDL interface, calls start and then checkCallStatus,
     * and marks the service bound. A RemoteException from either call is only printed, and
     * serviceBound is still set to true.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            logger.info("Sip service for start activity connected");

            StartActivity.this.sipService = SipServiceInterface.Stub.asInterface(binder);
            try {
                sipService.start();
                sipService.checkCallStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            StartActivity.this.serviceBound = true;

        }

        public void onServiceDisconnected(ComponentName className) {
            logger.info("Sip service for home activity disconnected");

            StartActivity.this.sipService = null;
            StartActivity.this.serviceBound = false;

        }
    };
    /**
     * Reads sig_status and Signal_type from the broadcast, with -1 when either is missing. It acts
     * only on provisioning signals. The work runs through runOnUiThread because it touches the
     * spinner, toasts and activity navigation.
     */
    private final BroadcastReceiver sipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            logger.error("start activity BroadcastReceiver .......");
            runOnUiThread(new Runnable() {
                public void run() {

                    final int code = intent.getIntExtra("sig_status", -1);
                    final int SignalType = intent.getIntExtra("Signal_type", -1);
                    Log.e("sip fetch ", "---------------------- code ------->" + code + "  - sig type --  " + SignalType);
                    if (SignalType == Constants.provisioningSignal) {

                        switch (code) {

                            // Provisioning succeeded. "udpresponse" must hold outBound, sip,
                            // header, footer and balance. If a key is missing or the JSON is bad,
                            // the exception is logged and every write below is skipped, auto-login
                            // included. The activity is still finished and MainActivity opened.
                            case 3000:
                                String resp = intent.getStringExtra("udpresponse");
                                if (resp != null) {
                                    try {
                                        SharedPreferences.Editor editor = getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();
                                        final JSONObject jobj = new JSONObject(resp);
                                        Log.e("main BroadcastReceiver REG incall udp= ", resp);
                                        String outhost = jobj.getString("outBound").trim();
                                        String sipHost = jobj.getString("sip").trim();
                                        String header = jobj.getString("header").trim();
                                        String footer = jobj.getString("footer").trim();
                                        String balancrUrl = jobj.getString("balance").trim();
                                       // ptime is optional. When it is absent, the static keeps
                                       // the value from an earlier broadcast. When no value exists
                                       // at all, an empty object is parsed, so the whole type
                                       // block is skipped.
                                       if(jobj.has("ptime"))
                                       ptimeJson=jobj.getString("ptime").trim();
                                        JSONObject jResult= new JSONObject(ptimeJson == null ? "{}" : ptimeJson);

                                     // type "R" with mode "1" or "2", or type "F" with mode "1",
                                     // replaces Constants.ptimeValues with the comma list in
                                     // "values" and makes exactly one of the three rtp flags true.
                                     // For example, "20,30,40" gives three entries. Any other
                                     // type/mode pair leaves the list and flags as they were. A
                                     // present type with no mode throws, which falls to the outer
                                     // catch.
                                     if(jResult.has("type")) {

                                         if (jResult.getString("type").equals("R")) {

                                             if (jResult.getString("mode").equals("1")) {
                                                 Constants.ptimeValues.clear();

                                                 String[] dataList = jResult.getString("values").split(",");


                                                 for (int i = 0; i < dataList.length; i++) {
                                                     Constants.ptimeValues.add(dataList[i]);
                                                     if(AppConfig.debug) {
                                                         Log.e("---------------optimize", "--- optimize" + ptimeJson);
                                                     }
                                                 }
                                                 editor.putBoolean(Constants.rtpRandMod1Pref, true);
                                                 editor.putBoolean(Constants.rtpRandMod2Pref, false);
                                                 editor.putBoolean(Constants.rtpFixedPref, false);
                                                 editor.commit();
                                                 editor.apply();
                                             }
                                             if (jResult.getString("mode").equals("2")) {
                                                 Constants.ptimeValues.clear();

                                                 String[] dataList = jResult.getString("values").split(",");


                                                 for (int i = 0; i < dataList.length; i++) {
                                                     Constants.ptimeValues.add(dataList[i]);
                                                     if(AppConfig.debug) {
                                                         Log.e("---------------optimize", "--- optimize" + ptimeJson);
                                                     }

                                                 }
                                                 editor.putBoolean(Constants.rtpRandMod1Pref, false);
                                                 editor.putBoolean(Constants.rtpRandMod2Pref, true);
                                                 editor.putBoolean(Constants.rtpFixedPref, false);
                                                 editor.commit();
                                             }
                                         }

                                         if (jResult.getString("type").equals("F")) {


                                             if (jResult.getString("mode").equals("1")) {
                                                 Constants.ptimeValues.clear();

                                                 String[] dataList = jResult.getString("values").split(",");


                                                 for (int i = 0; i < dataList.length; i++) {
                                                     Constants.ptimeValues.add(dataList[i]);
                                                     if(AppConfig.debug) {
                                                         Log.e("---------------optimize", "--- optimize" + ptimeJson);
                                                     }
                                                 }
                                                 editor.putBoolean(Constants.rtpRandMod1Pref, false);
                                                 editor.putBoolean(Constants.rtpRandMod2Pref, false);
                                                 editor.putBoolean(Constants.rtpFixedPref, true);
                                             }

                                         }
                                         // An "RTP" value of "udp" sets the UDP flag; any other
                                         // value clears it. If the key is absent, the stored flag
                                         // is kept.
                                         if (jResult.has("RTP")) {
                                             if (jResult.getString("RTP").equals("udp")) {
                                                 editor.putBoolean(Constants.rtpUdpPref, true);
                                             } else
                                                 editor.putBoolean(Constants.rtpUdpPref, false);
                                         }

                                         // An rtpmode of "1" is stored as "1"; any other non-null
                                         // value is stored as "0". A missing or null rtpmode
                                         // leaves the pref as it was.
                                         if (jResult.has("rtpmode") && !jResult.isNull("rtpmode")) {
                                             if (jResult.getString("rtpmode").equals("1")) {
                                                 editor.putString(Constants.rtpModePref, "1");
                                             } else editor.putString(Constants.rtpModePref, "0");
                                         }
                                         // Saves the list as array_size plus keys Status_0 up to
                                         // Status_(n-1); for example, three values give Status_0,
                                         // Status_1, Status_2 and array_size 3. With an empty
                                         // list, neither array_size nor any Status_ key is
                                         // written.
                                         for (int i = 0; i < Constants.ptimeValues.size(); i++) {
                                             editor.putInt("array_size", Constants.ptimeValues.size());
                                             // record the key/value
                                             editor.remove("Status_" + i);
                                             editor.putString("Status_" + i, Constants.ptimeValues.get(i));

                                         }
                                     }
                                        // The ptime settings are committed on their own first. The
                                        // hosts and the auto-login flag follow in a second commit.
                                        editor.commit();

                                        editor.putString("PREF_OUTBOUND_HOST", outhost);
                                        editor.putString("PREF_BALANCE_URL", balancrUrl);
                                        editor.putString("PREF_SIP_HOST", sipHost);
                                        editor.putString("PREF_HEADER_DATA", header);
                                        editor.putString("PREF_FOOTER_DATA", footer);

                                        // With this flag set, the next launch skips the sign-in
                                        // and code screens in both SignInActivity.onCreate and
                                        // this onCreate.
                                        editor.putBoolean(Constants.autoLoginPref, true);
                                        editor.commit();

                                    } catch (Exception e) {
                                        Log.e("excption ", "-----> " + e.getMessage());
                                    }
                                }
                                // Runs whether or not the response parsed, so a 3000 signal always
                                // leaves this screen.
                                if (progressDialog.isShowing() && progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                instance.finish();
                                instance.startActivity(new Intent(instance, MainActivity.class));
                                break;
                            // For the failure codes, the spinner is dismissed through the static
                            // instance and a toast explains the result. The activity stays open,
                            // so the user can submit again or use resend.
                            case 3001:
                                instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (instance.progressDialog != null) {
                                            instance.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    instance.progressDialog.dismiss();
                                                }
                                            });
                                        }
                                        Toast.makeText(appContext, "Invalid Opcode !", Toast.LENGTH_SHORT).show();
                                    }
                                });


                                break;
                            case 3002:

                                instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (instance.progressDialog != null) {
                                            instance.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    instance.progressDialog.dismiss();
                                                }
                                            });
                                        }
                                        Toast.makeText(appContext, "Timeout !", Toast.LENGTH_SHORT).show();

                                    }
                                });

                                break;
                            case 520:

                                instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (instance.progressDialog != null) {
                                            instance.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    instance.progressDialog.dismiss();
                                                }
                                            });
                                        }

                                        Toast.makeText(appContext, "service Unavailable . !", Toast.LENGTH_SHORT).show();
                                    }
                                });


                                break;

                        }
                    }


                }
            });
        }
    };

    /**
     * Binds SipService with BIND_AUTO_CREATE, which creates the service if it isn't running. Then
     * it registers both receivers before any request can trigger their broadcasts. On API 33
     * (Tiramisu) and later, sipReceiver is registered as not exported. On older versions, only
     * senders holding Constants.signalPermission can reach it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startactivity_otp);
        serviceIntent = new Intent(this, SipService.class);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(sipReceiver, new IntentFilter("com.prirara.ua.startreceiver"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sipReceiver, new IntentFilter("com.prirara.ua.startreceiver"), Constants.signalPermission, null);
        }
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        appContext = getApplicationContext();
        instance = this;
        requestAudioPermission();
        otpField = (EditText) findViewById(R.id.otpNo);

        prefs = getSharedPreferences("user_acc_pref", MODE_PRIVATE);
        otpVerified = prefs.getBoolean(Constants.alreadyLoggedPref, false);
        autoLogin = prefs.getBoolean(Constants.autoLoginPref, false);
        // Unlike SignInActivity, missing values stay null here rather than becoming empty strings.
        userName = prefs.getString("PREF_USER_NAME", null);
        password = prefs.getString("PREF_USER_PASSWORD", null);
        opcode = prefs.getString("PREF_OPCODE", null);
        logger.errorWithTag("******************mobile**************", " - " + prefs.getString(Constants.phoneNumberPref, "9"));
        logger.errorWithTag("********************************", " - " + userName);
        logger.errorWithTag("********************************", " - " + (password != null ? "****" : null));
        logger.errorWithTag("**************autologin******************", " - " + autoLogin);


        // Auto-login comes from an earlier 3000 response. The receivers and binding made above are
        // released in onDestroy once finish takes effect.
        if (autoLogin) {

            instance.finish();
            instance.startActivity(new Intent(instance, MainActivity.class));

        }
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from outliving its window when the activity is
        // destroyed during a request.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        // All four releases share one try. An exception from an earlier call skips the later ones,
        // and the exception is ignored.
        try {
            unregisterReceiver(smsReceiver);
            unregisterReceiver(sipReceiver);
            unbindService(serviceConnection);
            serviceBound = false;

        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
      // Closes the spinner on every pause. A request still running on its thread carries on, and
      // its result handlers dismiss again without harm.
      if(progressDialog != null){
        progressDialog.dismiss();}
        super.onPause();
    }

    /**
     * Saves AppConfig.opcode as PREF_OPCODE and clears auto-login before configuring. Auto-login
     * then stays off until a 3000 broadcast sets it again. When online but not yet bound, nothing
     * is sent and the spinner stays open. When offline, the spinner is closed and a toast is
     * shown.
     */
    public void onUDPFetchClick() {

        SharedPreferences.Editor editor = getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();

        editor.putString("PREF_OPCODE", AppConfig.opcode);

        editor.putBoolean(Constants.autoLoginPref, false);

        editor.commit();

        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(this.CONNECTIVITY_SERVICE);
       NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if(netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {

            try {

                if (serviceBound) {

                    // The result does not come back from this call. It arrives later as a
                    // broadcast to sipReceiver.
                    sipService.configure(AppConfig.udpServer, AppConfig.opcode);

                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else
        {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(),"Please Check your Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }


    public void submit(View view) {


    }

    public void otpsubmit(View view) {
        // Only an empty field is rejected here; the code's format is left for the server to judge.
        if(!otpField.getText().toString().trim().equals("")){
            SharedPreferences.Editor editor = getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();
            editor.putString(Constants.otpPref, otpField.getText().toString().trim());
            editor.commit();
            editor.apply();

            ConnectivityManager conMgr = (ConnectivityManager)getSystemService(this.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if(netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
                verifyOtp(otpField.getText().toString().trim());
            } else {
                Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(getApplicationContext(),"Please Enter OTP !",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns to SignInActivity to request a fresh code. Finishing this activity lets onDestroy
     * release its receivers and service binding.
     */
    public void resend(View view) {

        Intent resend=new Intent(StartActivity.this,SignInActivity.class);
        startActivity(resend);
        finish();

    }




}
