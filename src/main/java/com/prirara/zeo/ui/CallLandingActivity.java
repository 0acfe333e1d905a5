/*
 * Runs the screen for an outgoing call that is in progress, driving a remote sip service through
 * the shared AppConfig statics. onCreate takes the number left in AppConfig.callNumber, looks up
 * the contact name and photo, bumps a per-number counter, pushes the stored ptime and RTP options
 * to the service and places the call. While the screen is open, a permission-guarded broadcast
 * receiver turns status intents into label text, starts the chronometer and ongoing notification
 * on "Connected", and for some status codes reprovisions, stores a JSON response in the
 * "user_acc_pref" preferences, re-registers and finishes. Buttons toggle speaker, mute, Bluetooth
 * SCO, a DTMF keypad and a volume booster dialog, and proximity readings dim the screen. onDestroy
 * logs the call duration and releases what onCreate acquired.
 */
package com.prirara.zeo.ui;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zella.dialer.app.R;
import com.prirara.zeo.calllog.CallLogDao;
import com.prirara.zeo.logging.Logger;
import com.prirara.zeo.logging.LoggerFactory;
import com.prirara.zeo.media.AudioRouter;
import com.prirara.zeo.ui.callhistory.CallLogFragment;
import com.prirara.zeo.ui.callhistory.DialpadFragment;
import com.prirara.zeo.ui.generic.AppConfig;
import com.prirara.zeo.utils.AppUtils;
import com.prirara.zeo.utils.WindowFlagsHelper;
import com.prirara.zeo.utils.ProximityServiceController;
import com.prirara.zeo.utils.Constants;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Implements SensorEventListener so that the proximity sensor registered in onStart delivers its
 * readings to onSensorChanged on this object.
 */
public class CallLandingActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Set in onCreate, but only after the notification redirect check, so an activity opened from
     * the notification never becomes instance. The receiver, showStatus, startTimer, reprovision,
     * endCall and hangUp all reach views, the dialog and finish through this static rather than
     * through this.
     */
    public static CallLandingActivity instance;
    Logger logger = LoggerFactory.getLogger(CallLandingActivity.class);
    /**
     * Default shared preferences, assigned in onCreate and read by onSettingsPad for the booster
     * and volume settings. The codec and account values live in a separate "user_acc_pref" file
     * instead.
     */
    static SharedPreferences prefs = null;
    CallLogDao callHistory;
    /**
     * speakerOn, muted and bluetoothScoOn mirror what was last asked of the service or audio
     * manager, and they pick the button icons. endCall resets all three before hanging up.
     */
    boolean speakerOn = false;
    boolean muted = false;
    boolean bluetoothScoOn = false;
    boolean keypadVisible = false;
    Chronometer callTimer;
    /**
     * Static, so it survives between responses: a provisioning response without a "ptime" key
     * reuses the last string received. When it is still null, the code parses "{}" and no settings
     * change.
     */
    public static String ptimeData = null;
    /**
     * Filled from AppConfig.callNumber in onCreate; loadCallerInfo skips the contact and counter
     * work when it is empty or the literal "false".
     */
    public String phoneNumber = "";
    public String displayName = "";
    ImageView contactImage;
    TextView callerName;
    TextView callerNumber;
    TableLayout numLayout;
    EditText dialedNumber;
    /**
     * Insertion point inside dialedNumber. appendDigit reads it from the selection and advances it
     * by one after each inserted digit.
     */
    int cursorPosition;
    /**
     * Created in onCreate on the DTMF stream and released in onDestroy, so appendDigit needs
     * onCreate to have run.
     */
    ToneGenerator toneGenerator = null;

    BluetoothAdapter bluetoothAdapter;
    /**
     * Set in onStart so that onSensorChanged drops the first reading after the listener is
     * registered, then clears itself.
     */
    boolean ignoreSensor;
    /**
     * Created by reprovision; the provisioning branches of signalReceiver only dismiss it and
     * finish when it is non-null.
     */
    ProgressDialog loadingDialog;
    /**
     * Null until onSettingsPad first runs; each call replaces it with a new dialog, and endCall
     * dismisses the latest one.
     */
    Dialog settingsDialog = null;


    private WindowFlagsHelper windowFlags;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Proximity screen-off lock, not reference counted, so a single release undoes any number of
     * acquire calls made while the phone was near.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * The tag and id together name the ongoing notification; showCallNotification posts with this
     * pair, and cancelNotification and onDestroy cancel with it, so the three must stay in step.
     */
    int notificationId = 1;
    String notificationTag = "InCallNotification";

    /**
     * Posts an ongoing notification titled with the contact name and number, with a running
     * chronometer. Tapping the body reopens this activity with fromNotification=true, which
     * onCreate turns into a jump to StartActivity. The "Hang Up" action opens
     * NotificationReceiverActivity. The large icon cast needs contactImage to hold a
     * BitmapDrawable, or it throws a ClassCastException. Re-posting with the same tag and id
     * replaces the earlier notification rather than adding another one.
     */
    public void showCallNotification() {
        PendingIntent hangUp = null;
        Intent intent = new Intent(this, NotificationReceiverActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing NotificationReceiverActivity at the top of
        // the task instead of stacking a new copy each time the action is pressed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent intent2 = new Intent(this, CallLandingActivity.class);
        // This extra is the marker that isFromNotification and onNewIntent look for.
        intent2.putExtra("fromNotification", true);
        hangUp = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setUsesChronometer makes the system show the time elapsed since the notification was
        // posted, which showStatus does at the moment "Connected" arrives.
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_call)
                .setLargeIcon(((BitmapDrawable) contactImage.getDrawable()).getBitmap())
                .setContentTitle(displayName)
                .setContentText(phoneNumber)
                .setOngoing(true)
                .setUsesChronometer(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.icon_mic, "Hang Up", hangUp).build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationTag, notificationId, notification);
    }


    /**
     * Handles the in-call status broadcasts that onCreate registers under
     * Constants.signalPermission. All work is posted to the UI thread because it touches views,
     * dialogs and finish. Missing int extras read as -1, which matches no case below, so such
     * intents only change the label.
     */
    private final BroadcastReceiver signalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            CallLandingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The label briefly shows "BroadCast", and the reason at the next showStatus
                    // call replaces it unless the reason is null or blank.
                    CallLandingActivity.this.showStatus("BroadCast");
                    int status = intent.getIntExtra("sig_status", -1);
                    String reason = intent.getStringExtra("sig_reason");
                    int type = intent.getIntExtra("Signal_type", -1);
                    // When SIG_CALL_STATUS is 3026, the code shows the reason, restores audio
                    // routing and stops the proximity service. finish() does not stop this method,
                    // so the status switch below still runs for the same intent.
                    if (intent.getIntExtra("SIG_CALL_STATUS", -1) == 3026) {
                        Toast.makeText(CallLandingActivity.this.getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
                        AudioRouter.restoreState();
                        ProximityServiceController.stopProximityService(CallLandingActivity.instance.getApplicationContext());
                        // With status 521 the activity is not finished here, so when the type is
                        // callStatusSignal the reprovision below runs on an activity that is still
                        // open.
                        if (status != 521)
                            CallLandingActivity.this.finish();
                    }
                    String udpResponse;
                    CallLandingActivity.this.showStatus(reason);
                    // Dispatches on the signal type, then on status. For callStatusSignal, 521
                    // reprovisions and 522 only changes the label. For provisioningSignal, 520,
                    // 3001 and 3002 close the loading dialog and finish, and 3000 stores the
                    // response first. Any other type or status does nothing more.
                    if (type == Constants.callStatusSignal) {
                        switch (status) {
                            case 521:
                                CallLandingActivity.this.reprovision();
                                break;
                            case 522:
                                CallLandingActivity.this.showStatus("Limit Exceed");
                                break;
                            default:
                                break;
                        }
                    } else if (type == Constants.provisioningSignal) {
                        switch (status) {
                            case 520:
                                // Closes and finishes only when reprovision has created a loading
                                // dialog on instance; with no dialog the activity stays open.
                                // Cases 3001 and 3002 below follow the same pattern.
                                instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (instance.loadingDialog != null) {
                                            instance.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    instance.loadingDialog.dismiss();
                                                    CallLandingActivity.this.finish();
                                                }
                                            });
                                        }
                                    }
                                });
                                break;
                            case 3001:
                                instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (instance.loadingDialog != null) {
                                            instance.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    instance.loadingDialog.dismiss();
                                                    CallLandingActivity.this.finish();
                                                }
                                            });
                                        }
                                    }
                                });
                                break;
                            case 3002:
                                instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (instance.loadingDialog != null) {
                                            instance.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    instance.loadingDialog.dismiss();
                                                    CallLandingActivity.this.finish();
                                                }
                                            });
                                        }
                                    }
                                });
                                break;
                            // Clears the in-call error flag, then reads the "udpresponse" JSON.
                            // The keys outBound, sip, header, footer and balance are required:
                            // getString throws JSONException when any is missing, and the catch
                            // below then skips every write and the re-registration.
                            case 3000:
                                AppConfig.incallError = false;
                                udpResponse = intent.getStringExtra("udpresponse");
                                if (AppConfig.debug)
                                    Log.e("main BroadcastReceiver incall", "-------->    " + udpResponse);
                                if (udpResponse != null) {
                                    try {
                                        // A single editor stages the ptime, RTP and host values.
                                        // Nothing reaches the file until a commit, so an exception
                                        // part way through drops whatever is staged and not yet
                                        // committed.
                                        SharedPreferences.Editor editor = CallLandingActivity.this.getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();

                                        JSONObject jsonObject = new JSONObject(udpResponse);
                                        String outBound = jsonObject.getString("outBound").trim();
                                        String sip = jsonObject.getString("sip").trim();
                                        String headerData = jsonObject.getString("header").trim();
                                        String footerData = jsonObject.getString("footer").trim();
                                        String balance = jsonObject.getString("balance").trim();

                                        // "ptime" is optional and carries a nested JSON object as
                                        // a string. It is stored in the static ptimeData, so later
                                        // responses without it reuse this value.
                                        if (jsonObject.has("ptime"))
                                            ptimeData = jsonObject.getString("ptime").trim();

                                        JSONObject ptimejsonObject = new JSONObject(ptimeData == null ? "{}" : ptimeData);
                                        // Everything down to the Status_ loop, including the RTP
                                        // and rtpmode keys, is read only when the ptime object has
                                        // "type"; without it none of those preferences change.
                                        if (ptimejsonObject.has("type")) {
                                            String ptimeType = ptimejsonObject.getString("type");
                                            // For type "R", mode "1" or "2" picks random mode 1 or
                                            // 2. Any other mode leaves the flags and the value
                                            // list as they were. For example,
                                            // {"type":"R","mode":"1","values":"20,30"} gives
                                            // ptimeValues ["20","30"] with only rtpRandMod1Pref
                                            // true.
                                            if (ptimeType.equals("R")) {

                                                String ptimeMode = ptimejsonObject.getString("mode");


                                                if (ptimeMode.equals("1")) {

                                                    Constants.ptimeValues.clear();
                                                    // split(",") does not trim, so "20, 30" keeps " 30"
                                                    // with its leading space. It drops trailing empty
                                                    // pieces, so "20,30," gives two entries, while an
                                                    // empty "values" gives one empty entry.
                                                    String[] values = ptimejsonObject.getString("values").split(",");//if mode 1
                                                    for (int i = 0; i < values.length; i++) {
                                                        Constants.ptimeValues.add(values[i]);
                                                        if (AppConfig.debug)
                                                            Log.e("---------------optimize", "--- optimize" + ptimeData);
                                                    }

                                                    editor.putBoolean(Constants.rtpRandMod1Pref, true);
                                                    editor.putBoolean(Constants.rtpRandMod2Pref, false);
                                                    editor.putBoolean(Constants.rtpFixedPref, false);
                                                    editor.commit();
                                                    editor.apply();
                                                }
                                                if (ptimeMode.equals("2")) {
                                                    Constants.ptimeValues.clear();
                                                    String[] values = ptimejsonObject.getString("values").split(",");//if mode 2
                                                    for (int i = 0; i < values.length; i++) {
                                                        Constants.ptimeValues.add(values[i]);
                                                        if (AppConfig.debug)
                                                            Log.e("---------------optimize", "--- optimize" + ptimeData);
                                                    }
                                                    editor.putBoolean(Constants.rtpRandMod1Pref, false);
                                                    editor.putBoolean(Constants.rtpRandMod2Pref, true);
                                                    editor.putBoolean(Constants.rtpFixedPref, false);
                                                    editor.commit();

                                                }
                                            }
                                            // Type "F" with mode "1" sets only the fixed flag.
                                            // These flag writes are staged here and committed with
                                            // the rest at the commit after the type block.
                                            if (ptimejsonObject.getString("type").equals("F")) {
                                                if (ptimejsonObject.getString("mode").equals("1")) {
                                                    Constants.ptimeValues.clear();
                                                    String[] values = ptimejsonObject.getString("values").split(",");//if mode fixed
                                                    for (int i = 0; i < values.length; i++) {
                                                        Constants.ptimeValues.add(values[i]);
                                                        if (AppConfig.debug)
                                                            Log.e("---------------optimize", "--- optimize" + ptimeData);
                                                    }

                                                    editor.putBoolean(Constants.rtpRandMod1Pref, false);
                                                    editor.putBoolean(Constants.rtpRandMod2Pref, false);
                                                    editor.putBoolean(Constants.rtpFixedPref, true);

                                                }
                                            }

                                            // "RTP" equal to "udp" sets the UDP flag, any other
                                            // value clears it, and an absent key leaves the stored
                                            // flag untouched.
                                            if (ptimejsonObject.has("RTP"))
                                            {
                                                if (ptimejsonObject.getString("RTP").equals("udp")) {//udp

                                                    editor.putBoolean(Constants.rtpUdpPref, true);
                                                } else
                                                {
                                                    editor.putBoolean(Constants.rtpUdpPref, false);

                                                }
                                            }

                                            // rtpmode "1" stores "1" and any other non-null value
                                            // stores "0"; an absent key or JSON null leaves the
                                            // stored value, which applyCodecSettings reads as "1"
                                            // when it was never set.
                                            if (ptimejsonObject.has("rtpmode") && !ptimejsonObject.isNull("rtpmode")) {
                                                if (ptimejsonObject.getString("rtpmode").equals("1")) {//mode 1

                                                    editor.putString(Constants.rtpModePref, "1");
                                                } else
                                                {
                                                    editor.putString(Constants.rtpModePref, "0");


                                                }
                                            }


                                            // Stores the list as array_size plus Status_0 to
                                            // Status_(n-1), the same shape applyCodecSettings
                                            // reads back. Extra old entries past the new size are
                                            // left but never read: going from three stored values
                                            // to two leaves Status_2 behind with array_size 2. An
                                            // empty list writes nothing, so the previous
                                            // array_size stays.
                                            for (int i = 0; i < Constants.ptimeValues.size(); i++) {
                                                editor.putInt("array_size", Constants.ptimeValues.size());
                                                editor.remove("Status_" + i);
                                                editor.putString("Status_" + i, Constants.ptimeValues.get(i));

                                            }
                                        }

                                        editor.commit();
                                        // Runs after the commit so it loads the values just
                                        // written and sends them to the service before the hosts
                                        // are updated.
                                        CallLandingActivity.this.applyCodecSettings();
                                        //add entry into editor
                                        editor.putString("PREF_OUTBOUND_HOST", outBound);
                                        editor.putString("PREF_BALANCE_URL", balance);
                                        editor.putString("PREF_SIP_HOST", sip);
                                        editor.putString("PREF_HEADER_DATA", headerData);
                                        editor.putString("PREF_FOOTER_DATA", footerData);
                                        editor.putBoolean(Constants.autoLoginPref, true);
                                        editor.commit();
                                        CallLandingActivity.this.registerSip();
                                    } catch (Exception e) {
                                        Log.e("excption ", "-----> " + e.getMessage());
                                    }
                                }
                                // Runs whether or not the response parsed or was present, so a
                                // provisioning success always closes the dialog and the screen
                                // once reprovision has created the dialog.
                                instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (instance.loadingDialog != null) {
                                            instance.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    instance.loadingDialog.dismiss();
                                                    CallLandingActivity.this.finish();
                                                }
                                            });
                                        }
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    };

    /**
     * Only writes log lines for ACL connect and disconnect when debug is on; it changes no state
     * and does not touch the Bluetooth button.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.bluetooth.device.action.ACL_CONNECTED".equals(action)) {
                if (AppConfig.debug)
                    Log.e("Broadcast bluetooth", "connected.................");
            } else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action) && AppConfig.debug) {
                Log.e("Broadcast bluetooth", "disconnected.................");
            }
        }
    };

    /**
     * A status of "Connected" (surrounding spaces ignored) starts the chronometer from zero and
     * posts the notification; a repeated "Connected" restarts both. Any non-blank status,
     * "Connected" included, replaces the call_status label on instance. Null or blank text leaves
     * the label as it was.
     */
    private void showStatus(String status) {
        if (status != null && status.trim().equals("Connected")) {
            startTimer();
            showCallNotification();
        }
        if (status != null && !status.trim().equals(""))
            ((TextView) instance.findViewById(R.id.call_status)).setText(status);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first event after onStart is ignored, so a stale reading delivered right when the
        // listener is registered does not change the wake lock or brightness.
        if (ignoreSensor) {
            ignoreSensor = false;
        } else {
            boolean active = false;
            float distance = event.values[0];
            // Counts as near only when the reading is from 0 up to but not including 5 and also
            // below the sensor's maximum range. On a sensor whose maximum is 5, a reading of 0.0
            // is near and 5.0 is far. On one whose maximum is 1, a reading of 1.0 is far.
            if (distance >= 0.0 && distance < 5.0 && distance < event.sensor.getMaximumRange()) {
                // Close to ear!
                active = true;
            }
            if (active) {
                // Because the lock is not reference counted, acquiring on every near reading still
                // needs just one release when the phone moves away.
                wakeLock.acquire();
            } else {
                wakeLock.release();
            }
            // 0.1 dims the window while near; -1 is the WindowManager value that hands brightness
            // back to the system setting.
            setScreenBrightness((float) (active ? 0.1 : -1.0));
        }
    }

    /**
     * Acts only when the audio manager already reports A2DP or SCO on; otherwise it shows a toast.
     * Each press toggles SCO routing and the icon. The flag and icon change only after both audio
     * calls return, and any exception is silently dropped.
     */
    public void onBluetooth(View View) {
        ImageButton bluetooth = (ImageButton) findViewById(R.id.call_bluetooth);
        if (AppConfig.audioManager.isBluetoothA2dpOn() || AppConfig.audioManager.isBluetoothScoOn()) {
            try {
                if (!bluetoothScoOn) {
                    AppConfig.audioManager.setBluetoothScoOn(true);
                    AppConfig.audioManager.startBluetoothSco();
                    bluetoothScoOn = true;
                    bluetooth.setImageResource(R.drawable.ic_bluetooth_on);
                } else {
                    AppConfig.audioManager.setBluetoothScoOn(false);
                    AppConfig.audioManager.stopBluetoothSco();
                    bluetoothScoOn = false;
                    bluetooth.setImageResource(R.drawable.ic_bluetooth);
                }
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(CallLandingActivity.this, "Bluetooth Headset Not Connected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click handler for the end button; all the teardown happens in endCall.
     */
    public void onCallEnd(View View) {
        endCall();
    }


    /**
     * ADJUST_SAME with FLAG_SHOW_UI only pops up the music-stream volume panel without changing
     * the level. Then the speaker state is flipped in the service. A RemoteException is only
     * logged, so the flag and icon still switch.
     */
    public void onCallLoud(View View) {
        ImageButton loudspeaker = (ImageButton) findViewById(R.id.call_loud);
        AppConfig.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        if (!speakerOn) {
            speakerOn = true;
            try {
                AppConfig.sipService.setSpeakerOn(true);
            } catch (RemoteException e) {
                logger.exception(e);
            }
            loudspeaker.setImageResource(R.drawable.ic_speaker);
        } else {
            speakerOn = false;
            try {
                AppConfig.sipService.setSpeakerOn(false);
            } catch (RemoteException e) {
                logger.exception(e);
            }
            loudspeaker.setImageResource(R.drawable.ic_speaker_normal);
        }
    }

    /**
     * Toggles the microphone through muteMic or unmuteMic. The flag and icon switch even when the
     * remote call fails, since those wrappers only log the error.
     */
    public void onCallmute(View View) {
        ImageButton muteMic = (ImageButton) findViewById(R.id.call_mute);
        if (!muted) {
            muted = true;
            muteMic();
            muteMic.setImageResource(R.drawable.ic_mic_disable);
        } else {
            muted = false;
            unmuteMic();
            muteMic.setImageResource(R.drawable.ic_mic);
        }
    }

    /**
     * Reads the marker from the intent that launched this instance; an absent extra yields false.
     */
    private boolean isFromNotification() {
        boolean from = false;
        Log.e("Callanding activity", "Checking redirecting");
        Log.e("Callanding activity", getIntent().getBooleanExtra("fromNotification", false) + "");
        try {
            from = getIntent().getBooleanExtra("fromNotification", false);
        } catch (Exception e) {
            Log.e("Callanding activity", "Exception while activity redirecting");
        }
        return from;
    }

    /**
     * Removes the notification posted by showCallNotification; errors are only logged.
     */
    private void cancelNotification() {
        try {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationTag, notificationId);
        } catch (Exception e) {
            Log.e("Callanding activity", "Exception while closing Notification");
        }
    }

    /**
     * Finishing inside onCreate makes the system go straight to onDestroy without onStart. This is
     * why the notification path can return before the sensor, wake lock and receiver are set:
     * onDestroy's null checks and try blocks tolerate the fields left unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incall);

        if (isFromNotification()) {
            cancelNotification();
            startActivity(new Intent(this, StartActivity.class));
            finish();
            return;
        }
        instance = this;

        // The number is consumed and cleared, so a later launch that does not set
        // AppConfig.callNumber starts with an empty number.
        phoneNumber = AppConfig.callNumber;
        AppConfig.callNumber = "";
        // finish() here does not return, so the receiver, wake lock and views below are still set
        // up. Only loadCallerInfo, and with it the call, is skipped further down.
        if (AppConfig.incallError) {
            Toast.makeText(instance, AppConfig.incallErrorMessage, Toast.LENGTH_SHORT).show();
            instance.finish();
        }

        // Only senders holding Constants.signalPermission can reach the receiver; onDestroy
        // unregisters it inside a try.
        registerReceiver(signalReceiver, new IntentFilter("com.prirara.ua.incallreceiver"), Constants.signalPermission, null);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired at once, so the screen already turns off when the phone is near, before the
        // sensor listener reports anything. onSensorChanged then releases and re-acquires the same
        // lock.
        wakeLock = powerManager.newWakeLock(android.os.PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "SipService");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
        logger.debug("Wakelock acquire....");

        windowFlags = WindowFlagsHelper.create(this);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Stores the current volume-control stream in AppConfig before any call audio routing
        // changes.
        AppConfig.savedVolumeStream = getVolumeControlStream();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Stays true until endCall or onDestroy clears it.
        AppConfig.callActive = true;
        callHistory = new CallLogDao(this);

        PreferenceManager.getDefaultSharedPreferences(this);
        contactImage = (ImageView) findViewById(R.id.contact_image);
        callerName = (TextView) findViewById(R.id.caller_name);
        callerNumber = (TextView) findViewById(R.id.caller_number);
        callTimer = (Chronometer) findViewById(R.id.call_Timer);
        callerNumber.setText(phoneNumber);
        numLayout = (TableLayout) findViewById(R.id.Num_layout);
        dialedNumber = (EditText) findViewById(R.id.dailedNumber);
        // 100 is the top of ToneGenerator's 0 to 100 volume range, on the DTMF stream.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 100);
        // loadCallerInfo is what places the call, so with incallError set no call is made.
        if (!AppConfig.incallError)
            loadCallerInfo();

    }

    @Override
    protected void onStart() {
        // Arms the skip flag before registering, so the first reading after each start is dropped.
        ignoreSensor = true;
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onStart();
    }


    @Override
    protected void onStop() {
        // The listener stops when the screen is no longer visible, while the wake lock keeps
        // whatever state the last reading left it in.
        sensorManager.unregisterListener(this);
        super.onStop();
    }

    /**
     * Each cleanup step sits in its own try or null check, so a failure in one, such as a receiver
     * that was never registered, does not skip the later ones or super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        try {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationTag, notificationId);
        } catch (Exception error) {
        }
        try {
            unregisterReceiver(signalReceiver);
        } catch (Exception e) {
        }
        try {
            // Logs the shown number with the chronometer text, for example "01:23", or the
            // untouched chronometer text when the call never connected.
            callHistory.addChildCall(instance.callerNumber.getText().toString(), callTimer.getText().toString());
        } catch (Exception e) {
        }
        // Cleared here as well as in endCall, so closing the screen by any route marks the call
        // inactive.
        AppConfig.callActive = false;
        if (wakeLock != null) {
            wakeLock.release();
        }
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        try {
            // Any exception from refreshing the dialpad or call log fragments is dropped, so
            // super.onDestroy still runs.
            DialpadFragment dialpad = new DialpadFragment();
            dialpad.dismissBottomSheet();
            CallLogFragment callLogFragment = new CallLogFragment();
            callLogFragment.refreshData();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Plays a local tone, inserts the digit at the cursor, moves the cursor past it and sends the
     * digit to the service as DTMF. Digits 0 to 9 go straight to startTone because ToneGenerator's
     * TONE_DTMF_0 to TONE_DTMF_9 have the values 0 to 9. "#" and "*" use their own tones and "+"
     * plays none. For example, with text "12" and the cursor at 1, pressing "5" gives "152" with
     * the cursor at 2.
     */
    private void appendDigit(String digit) {
        String previousChars = dialedNumber.getText().toString();
        cursorPosition = dialedNumber.getSelectionStart();

        if (digit.equals("#")) {
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_P, 100);
        } else if (digit.equals("*")) {
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 100);
        } else if (!digit.equals("+")) {
            toneGenerator.startTone(Integer.parseInt(digit), 100);
        }
        String previousCharsPre = previousChars.substring(
                0, cursorPosition);
        String previousCharsPost = previousChars.substring(
                cursorPosition, previousChars.getBytes().length);
        String newChars = previousCharsPre + digit + previousCharsPost;
        cursorPosition = cursorPosition + 1;
        dialedNumber.setText(newChars);
        dialedNumber.setSelection(cursorPosition);
        try {
            AppConfig.sipService.sendDtmf(digit);
        } catch (RemoteException e) {
            logger.exception(e);
        }
    }


    /**
     * Only a real number gets the contact name, photo, codec options and counter update. The
     * counter starts at 1 for a number getNoOfTimes reports as -1; otherwise it is raised by one
     * and capped at 5. For example, 3 becomes 4, while 5 or 7 becomes 5. Errors in this block are
     * only logged.
     */
    private void loadCallerInfo() {
        if (!phoneNumber.equals("false") && phoneNumber.length() > 0) {
            displayName = AppUtils.lookupContactName(getApplicationContext(), phoneNumber);
            callerName.setText(displayName);
            //load contact image
            loadContactPhoto(phoneNumber);
            try {
                applyCodecSettings();

                int noOfTimes = callHistory.getNoOfTimes(phoneNumber);
                if (AppConfig.debug)
                    Log.e("No of Times Called:", "" + noOfTimes);
                if (noOfTimes == -1) {
                    callHistory.addMasterContact(phoneNumber, displayName, 1);
                } else {
                    int counter = noOfTimes < 5 ? noOfTimes + 1 : 5;
                    callHistory.updateMasterContact(phoneNumber, displayName, counter);
                }

            } catch (Exception e) {
                if (AppConfig.debug)
                    Log.e("Error", e.toString());
            }
        }
        // The proximity service and the call run even when the number check above failed, with
        // whatever phoneNumber holds.
        ProximityServiceController.startProximityService(instance.getApplicationContext());
        makeCall(phoneNumber);
    }


    /**
     * Starts the service, asks for the call status, then configures the account from
     * "user_acc_pref", using built-in defaults for any missing key. The opcode is also copied to
     * AppConfig.opcode, which reprovision passes to configure. The 3000 branch calls this only
     * after committing the new hosts.
     */
    public void registerSip() {
        try {
            AppConfig.sipService.start();
            AppConfig.sipService.checkCallStatus();
            SharedPreferences prefs = getSharedPreferences("user_acc_pref", android.content.Context.MODE_PRIVATE);
            String username = prefs.getString("PREF_USER_NAME", "testacc");
            String password = prefs.getString("PREF_USER_PASSWORD", "YOUR_PASSWORD");
            String opcode = prefs.getString("PREF_OPCODE", "YOUR_OPCODE");
            String out_bound = prefs.getString("PREF_OUTBOUND_HOST", "203.0.113.11");
            String sip = prefs.getString("PREF_SIP_HOST", "203.0.113.11");
            AppConfig.opcode = opcode;
            if (AppConfig.debug)
                Log.e("sip fetch ", "- register / mainactivity --> " + username + " | " + out_bound + " | " + sip + " | " + opcode);
            AppConfig.sipService.configureAccount(username, password, opcode, out_bound, sip);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes 0 to 1 for a fixed level or -1 to follow the system setting, and applies it to this
     * window only.
     */
    void setScreenBrightness(float screenBright) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = screenBright;
        getWindow().setAttributes(layoutParams);

    }

    /**
     * Audio is switched to call mode before dialing, so the service starts the call with call
     * routing already in place.
     */
    public void makeCall(String number) {
        try {
            AudioRouter.setCallMode();
            AppConfig.sipService.makeCall(number);
        } catch (RemoteException e) {
            logger.exception(e);
        }
    }


    /**
     * Replaces the in-memory Constants.ptimeValues with the list stored as array_size plus
     * Status_i, then sends it with the flags, rtp mode and display name to the service. A missing
     * rtp mode reads as "1". The list is joined with commas, so ["20","30"] becomes "20,30", and
     * an empty list sends "11,9". Exceptions from the service call are swallowed.
     */
    public void applyCodecSettings() {
        SharedPreferences prefs = getSharedPreferences("user_acc_pref", MODE_PRIVATE);
        Constants.ptimeValues.clear();
        int size = prefs.getInt("array_size", 0);
        for (int i = 0; i < size; i++) {
            Constants.ptimeValues.add(prefs.getString("Status_" + i, null));
        }
        boolean RTP_Random_Mode1 = prefs.getBoolean(Constants.rtpRandMod1Pref, false);
        boolean RTP_Random_Mode2 = prefs.getBoolean(Constants.rtpRandMod2Pref, false);
        boolean RTP_Fixed = prefs.getBoolean(Constants.rtpFixedPref, false);
        boolean RTP_UDP = prefs.getBoolean(Constants.rtpUdpPref, false);
        String RTPMode = prefs.getString(Constants.rtpModePref, "1");
        String DisplayName = prefs.getString(Constants.userDisplayNamePref, "");
        Log.e(" MainActivity", " ------> Rtpmode" + RTPMode);

        try {
            String optimizedList = "";
            if (!Constants.ptimeValues.isEmpty()) {
                optimizedList = TextUtils.join(",", Constants.ptimeValues);
            } else {
                optimizedList = "11,9";//default values
            }
            AppConfig.sipService.setCallOptions(RTP_Random_Mode1, RTP_Random_Mode2,
                    RTP_Fixed, RTP_UDP, optimizedList, DisplayName, RTPMode);
        } catch (Exception e) {
        }
    }

    /**
     * Queries PhoneLookup by number and decodes the PHOTO_URI of the first match into
     * contactImage. With no match, a null or empty URI, or a decode error, the image keeps its
     * layout default. runOnUiThread runs the query inline when called from the UI thread, as it is
     * from loadCallerInfo.
     */
    public void loadContactPhoto(final String destinationNumber) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentResolver cr = getApplicationContext().getContentResolver();
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(destinationNumber));
                    Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
                    if (cursor.moveToFirst()) {
                        String imagePathName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
                        if (imagePathName != null) {
                            try {
                                if (!imagePathName.equals(""))
                                    contactImage.setImageBitmap(MediaStore.Images.Media.getBitmap(cr, Uri.parse(imagePathName)));
                            } catch (FileNotFoundException e) {
                            } catch (IOException e) {
                            } catch (Exception e) {
                            }
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppConfig.debug)
                    Log.e("Loading finished", "loading finished");
            }
        });
    }


    /**
     * Shows the loading dialog on instance and asks the service to configure against
     * AppConfig.udpServer with the stored opcode. The outcome comes back as a provisioning
     * broadcast that closes the dialog and finishes the screen.
     */
    public void reprovision() {
        instance.loadingDialog = new ProgressDialog(this);
        instance.loadingDialog.setMessage("Please wait loading...");
        instance.loadingDialog.show();
        try {
            AppConfig.sipService.configure(AppConfig.udpServer, AppConfig.opcode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns speaker, mute and SCO back to normal before hangUp, so the service and audio manager
     * are not left with call-only settings. callActive is cleared first, before any remote call
     * can fail.
     */
    public void endCall() {
        AppConfig.callActive = false;
        if (settingsDialog != null)
            settingsDialog.dismiss();
        if (speakerOn) {
            speakerOn = false;
            try {
                AppConfig.sipService.setSpeakerOn(false);
            } catch (RemoteException e) {
                logger.exception(e);
            }
        }
        if (muted) {
            muted = false;
            unmuteMic();
        }
        if (bluetoothScoOn) {
            bluetoothScoOn = false;
            AppConfig.audioManager.setBluetoothScoOn(false);
            AppConfig.audioManager.stopBluetoothSco();
        }
        hangUp();
        instance.finish();
    }

    /**
     * Looks the chronometer up again on instance and sets its base to now, so it shows 00:00 at
     * the moment of connection. Any exception is only logged.
     */
    public void startTimer() {
        callTimer = (Chronometer) instance.findViewById(R.id.call_Timer);
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    callTimer.setBase(SystemClock.elapsedRealtime());
                    callTimer.start();
                } catch (Exception e) {
                    if (AppConfig.debug)
                        Log.e("chronometer exception", e.getMessage());
                }
            }
        });
    }

    /**
     * Thin wrapper that unmutes through the service; RemoteException is only logged.
     */
    public void unmuteMic() {
        try {
            AppConfig.sipService.setMuted(false);
        } catch (RemoteException e) {
            logger.exception(e);
        }
    }

    /**
     * Thin wrapper that mutes through the service; RemoteException is only logged.
     */
    public void muteMic() {
        try {
            AppConfig.sipService.setMuted(true);
        } catch (RemoteException e) {
            logger.exception(e);
        }
    }

    /**
     * Audio routing and the proximity service are restored before the remote hang-up. If hangUp
     * throws, this finish is skipped, though endCall still finishes through instance.
     */
    public void hangUp() {
        try {
            AudioRouter.restoreState();
            ProximityServiceController.stopProximityService(instance.getApplicationContext());
            AppConfig.sipService.hangUp();
            finish();
        } catch (RemoteException e) {
            logger.exception(e);
        }
    }

    /**
     * && binds tighter than ||, so Back or Home is swallowed only while the service reports an
     * active call; returning false without calling super keeps Back from closing the screen. If
     * the status query throws, the key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        try {
            // Back and Home are swallowed while a call is in progress
            if (keyCode == KeyEvent.KEYCODE_BACK && AppConfig.sipService.isCallActive()
                    || keyCode == KeyEvent.KEYCODE_HOME && AppConfig.sipService.isCallActive()) {
                return handled;
            }
        } catch (RemoteException e) {
            logger.exception(e);
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * Taps are ignored once the dialed text reaches 40 characters. The fade runs 100 ms, then
     * reverses once, so each key blinks for about 200 ms. Only 0 to 9, "*" and "#" can be produced
     * here, never "+".
     */
    public void numberOnClick(View view) {
        if (dialedNumber.getText().toString().length() < 40) {
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(100);
            fadeOut.setInterpolator(new LinearInterpolator());
            fadeOut.setBackgroundColor(this.getResources().getColor(android.R.color.white));
            fadeOut.setRepeatCount(1);
            fadeOut.setRepeatMode(Animation.REVERSE);
            view.startAnimation(fadeOut);
            switch (view.getId()) {
                case R.id.num_one:
                    appendDigit("1");
                    break;
                case R.id.num_two:
                    appendDigit("2");
                    break;
                case R.id.num_three:
                    appendDigit("3");
                    break;
                case R.id.num_four:
                    appendDigit("4");
                    break;
                case R.id.num_five:
                    appendDigit("5");
                    break;
                case R.id.num_six:
                    appendDigit("6");
                    break;
                case R.id.num_seven:
                    appendDigit("7");
                    break;
                case R.id.num_eight:
                    appendDigit("8");
                    break;
                case R.id.num_nine:
                    appendDigit("9");
                    break;
                case R.id.num_star:
                    appendDigit("*");
                    break;
                case R.id.num_zero:
                    appendDigit("0");
                    break;
                case R.id.num_hash:
                    appendDigit("#");
                    break;
            }
        }
    }

    /**
     * Builds a new booster dialog on every call. The seek bars start from string prefs that
     * default to "100", and parseInt throws if a stored value is not a whole number. A checkbox
     * starts checked, with its bar enabled, only when both the AppConfig flag and the stored pref
     * are true.
     */
    public void onSettingsPad(View View) {
        settingsDialog = new Dialog(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.volume_booster_dialog, (ViewGroup) findViewById(R.id.vol_booster_layout));
        settingsDialog.setTitle("Volume Booster");
        settingsDialog.setContentView(layout);
        final CheckBox checkboxMic = (CheckBox) settingsDialog.findViewById(R.id.checkbox_MicBooster);
        final CheckBox checkboxSpk = (CheckBox) settingsDialog.findViewById(R.id.checkbox_SpkBooster);
        SeekBar micVol = (SeekBar) settingsDialog.findViewById(R.id.seek_volume);
        SeekBar spkVol = (SeekBar) settingsDialog.findViewById(R.id.seek_spk_volume);
        micVol.setProgress(Integer.parseInt(prefs.getString(AppConfig.micVolumePref, "100")));
        spkVol.setProgress(Integer.parseInt(prefs.getString(AppConfig.speakerVolumePref, "100")));
        if (AppConfig.debug)
            Log.e("spk volume progress", "===> " + prefs.getBoolean(AppConfig.micBoosterPref, false));
        if (AppConfig.micBoosterOn && prefs.getBoolean(AppConfig.micBoosterPref, false)) {
            micVol.setEnabled(true);
            checkboxMic.setChecked(true);
        } else {
            micVol.setEnabled(false);
            checkboxMic.setChecked(false);
        }

        if (AppConfig.speakerBoosterOn && prefs.getBoolean(AppConfig.speakerBoosterPref, false)) {
            checkboxSpk.setChecked(true);
            spkVol.setEnabled(true);
        } else {
            checkboxSpk.setChecked(false);
            spkVol.setEnabled(false);
        }

        checkboxMic.setOnClickListener(new View.OnClickListener() {
            // Each listener takes its own editor from the default prefs when the dialog is built
            // and reuses it for every click.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CallLandingActivity.this).edit();
            SeekBar seekbarSetting1 = (SeekBar) settingsDialog.findViewById(R.id.seek_volume);

            @Override
            public void onClick(View v) {
                if (checkboxMic.isChecked()) {
                    AppConfig.micBoosterOn = true;
                    seekbarSetting1.setEnabled(true);
                    editor.putBoolean(AppConfig.micBoosterPref, true);
                } else {
                    AppConfig.micBoosterOn = false;
                    seekbarSetting1.setEnabled(false);
                    editor.putBoolean(AppConfig.micBoosterPref, false);
                }
                editor.commit();
                editor.apply();
            }
        });

        checkboxSpk.setOnClickListener(new View.OnClickListener() {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CallLandingActivity.this).edit();
            SeekBar seekbarSetting1 = (SeekBar) settingsDialog.findViewById(R.id.seek_spk_volume);

            @Override
            public void onClick(View v) {
                if (checkboxSpk.isChecked()) {
                    AppConfig.speakerBoosterOn = true;
                    seekbarSetting1.setEnabled(true);
                    editor.putBoolean(AppConfig.speakerBoosterPref, true);
                } else {
                    AppConfig.speakerBoosterOn = false;
                    seekbarSetting1.setEnabled(false);
                    editor.putBoolean(AppConfig.speakerBoosterPref, false);
                }
                editor.commit();
                editor.apply();
            }
        });

        micVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CallLandingActivity.this).edit();

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Gain is 1 plus progress divided by 1000: 0 gives 1.0, 100 gives 1.1, 500 gives
                // 1.5. It updates live while dragging, but the pref is saved only when the drag
                // ends.
                AppConfig.micGain = ((double) progress / 1000) + 1;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppConfig.micGain = ((double) seekBar.getProgress() / 1000) + 1;
                editor.putString(AppConfig.micVolumePref, String.valueOf(seekBar.getProgress()));
                editor.commit();
                editor.apply();
                if (AppConfig.debug)
                    Log.e("mic volume progress", "===> " + String.valueOf((double) seekBar.getProgress()));
            }
        });

        spkVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CallLandingActivity.this).edit();

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same scaling as the mic bar: progress 250 gives a speaker gain of 1.25, applied
                // live and stored on release.
                AppConfig.speakerGain = ((double) progress / 1000) + 1;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppConfig.speakerGain = ((double) seekBar.getProgress() / 1000) + 1;
                editor.putString(AppConfig.speakerVolumePref, String.valueOf(seekBar.getProgress()));
                editor.commit();
                editor.apply();

                if (AppConfig.debug)
                    Log.e("spk volume progress", "===> " + String.valueOf((double) seekBar.getProgress()));
            }
        });
        settingsDialog.show();
    }

    /**
     * Slides the keypad down by its own height over 500 ms and marks it hidden, whatever its
     * current state.
     */
    public void onHideKeyPad(View view) {
        ImageButton keypad = (ImageButton) findViewById(R.id.call_keypad);
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, numLayout.getHeight());
        anim.setDuration(500);
        numLayout.startAnimation(anim);
        numLayout.setVisibility(View.INVISIBLE);
        keypadVisible = false;
        keypad.setImageResource(R.drawable.ic_keypad);
    }

    /**
     * Toggles the keypad. Showing makes it visible first and slides it up from one keypad height
     * below into place. Hiding uses the same slide-down as onHideKeyPad.
     */
    public void onKeyPad(View view) {
        ImageButton keypad = (ImageButton) findViewById(R.id.call_keypad);
        if (!keypadVisible) {
            numLayout.setVisibility(View.VISIBLE);
            TranslateAnimation anim = new TranslateAnimation(0, 0, numLayout.getHeight(), 0);
            anim.setDuration(500);
            numLayout.startAnimation(anim);
            keypadVisible = true;
            keypad.setImageResource(R.drawable.ic_keypad_on);
        } else {
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, numLayout.getHeight());
            anim.setDuration(500);
            numLayout.startAnimation(anim);
            numLayout.setVisibility(View.INVISIBLE);
            keypadVisible = false;
            keypad.setImageResource(R.drawable.ic_keypad);
        }
    }


    /**
     * Runs when an existing instance receives a new intent. getIntent() is not updated here, so
     * isFromNotification still sees the original launch intent. StartActivity is opened only when
     * the intent comes from the notification and no instance has been set.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("Onnew intent", intent.getBooleanExtra("fromNotification", false) + "");
        try {
            if (intent.getBooleanExtra("fromNotification", false) && instance == null) {
                startActivity(new Intent(this, StartActivity.class));
            }
        } catch (Exception e) {
            Log.e("Callanding activity", "Exception while activity redirecting");
        }

        super.onNewIntent(intent);
    }
}
