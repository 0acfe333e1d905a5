/*
 * Places and controls calls through the real call screen against the local SIP provider, with
 * audio simulated on both sides. Each test installs a microphone that plays a 440 Hz tone and
 * records everything written to AudioTracks; heardAudio then scans those writes for loud samples.
 * Most tests start from openMain and top up the balance before dialling. They then wait on the
 * call status, the provider's call count and DTMF log, toasts, notifications and service starts.
 */
package com.prirara.zeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.prirara.zeo.calllog.CallLogDao;
import com.prirara.zeo.service.SipServiceInterface;
import com.prirara.zeo.ui.CallLandingActivity;
import com.prirara.zeo.ui.MainActivity;
import com.prirara.zeo.ui.NotificationReceiverActivity;
import com.prirara.zeo.ui.calllog.ChildCallRecord;
import com.prirara.zeo.ui.generic.AppConfig;
import com.prirara.zeo.utils.ProximityService;
import com.zella.dialer.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 10 to 13, 25 and 26: outgoing calls, in-call controls, refusals, the notification, the service. */
@RunWith(RobolectricTestRunner.class)
public class CallTest extends AppHost {

    /** The PCM written to AudioTracks: the far end's audio that was played. */
    final List<byte[]> played = new ArrayList<>();
    final ShadowAudioTrack.OnAudioDataWrittenListener player = (track, data, format) -> played.add(data);

    @Before
    public void microphone() {
        // Replaces the microphone for every AudioRecord that the app opens.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter lives in the source rather than in the method, so the tone runs
            // on without a jump between successive reads.
            int t = 0;

            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // A 440 Hz sine sampled 8000 times a second with a peak of 8000; at t = 2 the
                    // sample is 8000 × sin(0.691), about 5099.
                    audio[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t++ / 8000));
                }
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener(player);
    }

    @After
    public void releaseAudio() {
        ShadowAudioTrack.removeAudioDataListener(player);
        ShadowAudioRecord.clearSource();
    }

    /**
     * Copies the list first, so that audio written during the scan cannot trigger a concurrent
     * modification error.
     */
    boolean heardAudio() {
        for (byte[] data : new ArrayList<>(played)) {
            for (int i = 0; i + 1 < data.length; i += 2) {
                // Samples are 16-bit little endian, and the high byte's sign carries into the
                // short. For bytes 0x18 and 0xFC the sample is -1000, whose magnitude does not
                // exceed the threshold of 1000.
                if (Math.abs((short) ((data[i] & 0xFF) | (data[i + 1] << 8))) > 1000) {
                    return true;
                }
            }
        }
        return false;
    }

    CallLandingActivity call(String number) {
        // The call screen takes its number from this shared static, so it must be set before the
        // activity is built.
        AppConfig.callNumber = number;
        return Robolectric.buildActivity(CallLandingActivity.class).setup().get();
    }

    /** A connected call to 4471 from the main screen of a signed-in user with credit. */
    CallLandingActivity connectedCall() {
        openMain();
        account().balance = 10;
        CallLandingActivity call = call("4471");
        waitUntil(() -> "Connected".equals(status(call)));
        return call;
    }

    static String status(CallLandingActivity call) {
        return ((TextView) call.findViewById(R.id.call_status)).getText().toString();
    }

    @Test
    public void placesACallWithAudioBothWaysInTheDpMode() {
        openMain();
        // Registers the test contacts, so the call screen can show a name for the dialled number.
        TestContacts.register();
        account().balance = 10;
        List<String> statuses = new ArrayList<>();
        // Records the reason extra of each in-call broadcast, giving the order of the signalling
        // states.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra("sig_reason"));
            }
        }, new IntentFilter("com.prirara.ua.incallreceiver"));
        CallLandingActivity call = call("4471");
        assertEquals("4471", ((TextView) call.findViewById(R.id.caller_number)).getText().toString());
        assertEquals("Alice", ((TextView) call.findViewById(R.id.caller_name)).getText().toString());
        // The call is logged when the screen opens, before it connects.
        assertEquals(1, new CallLogDao(call).getNoOfTimes("4471"));
        waitUntil(() -> "Connected".equals(status(call)));
        // Exactly two broadcasts, Ringing then Connected, are expected before the connected
        // status.
        assertEquals(Arrays.asList("Ringing", "Connected"), statuses);
        // The in-call notification is posted under this tag and ID, and its first action hangs up.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("InCallNotification", 1);
        assertEquals("Hang Up", notification.actions[0].title.toString());
        waitUntil(this::heardAudio);
        call.onCallEnd(null);
        // The provider's live call count reaching zero shows that the hang-up reached the far end.
        waitUntil(() -> provider.callCount() == 0);
        assertTrue(call.isFinishing());
    }

    @Test
    public void carriesAudioInTheRtpStreamMode() {
        // Only the opcode differs from the first test's setup; the rest of the call is driven the
        // same way.
        AppConfig.opcode = "201787";
        CallLandingActivity call = connectedCall();
        waitUntil(this::heardAudio);
        call.onCallEnd(null);
        waitUntil(() -> provider.callCount() == 0);
    }

    @Test
    public void inCallControlsMuteRouteBoostAndEnd() throws Exception {
        MainActivity main = openMain();
        account().balance = 10;
        // The controller is kept so the activity can be destroyed at the end, after which the wake
        // lock is checked.
        ActivityController<CallLandingActivity> controller = Robolectric.buildActivity(CallLandingActivity.class);
        AppConfig.callNumber = "4471";
        CallLandingActivity call = controller.setup().get();
        waitUntil(() -> "Connected".equals(status(call)));
        waitUntil(this::heardAudio);

        call.onCallmute(null);
        // Waits for audio already in flight before the mute to drain, then clears the record and
        // listens for half a second.
        Thread.sleep(300);
        played.clear();
        Thread.sleep(500);
        AppHost.waitUntil(() -> true);
        // No sample above the threshold may arrive while muted; unmuting must bring the audio
        // back.
        assertFalse(heardAudio());
        call.onCallmute(null);
        waitUntil(this::heardAudio);

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        call.onCallLoud(null);
        waitUntil(audio::isSpeakerphoneOn);
        call.onBluetooth(null);
        assertEquals("Bluetooth Headset Not Connected", ShadowToast.getTextOfLatestToast());

        call.onKeyPad(null);
        int[] keys = {R.id.num_three, R.id.num_hash, R.id.num_eight};
        for (int n = 0; n < keys.length; n++) {
            call.findViewById(keys[n]).performClick();
            String sent = "3#8".substring(0, n + 1);
            // Each key press sends one digit, and the provider's log grows by one digit each time:
            // after two presses it reads "3#".
            waitUntil(() -> provider.dtmf.toString().equals(sent));
        }
        assertEquals("3#8", ((EditText) call.findViewById(R.id.dailedNumber)).getText().toString());

        call.onSettingsPad(null);
        CheckBox micBooster = ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_MicBooster);
        micBooster.performClick();
        assertTrue(AppConfig.micBoosterOn);
        ShadowDialog.getLatestDialog().dismiss();
        call.onSettingsPad(null);
        // Reopening the settings pad shows the booster still checked, and the volume slider
        // enabled because of it.
        assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_MicBooster)).isChecked());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.seek_volume).isEnabled());

        call.onCallEnd(null);
        waitUntil(() -> provider.callCount() == 0);
        controller.destroy();
        // Destroying the screen must release the wake lock that the call held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        List<ChildCallRecord> calls = new CallLogDao(main).getChildCalls("4471");
        // Exactly one call is recorded, and it has a duration.
        assertEquals(1, calls.size());
        assertNotNull(calls.get(0).getDuration());
    }

    @Test
    public void refusedCallsShowTheReasonAndResetReprovisions() {
        // Provisioned without ptime, as the reset's provisioning is too.
        AppConfig.opcode = "201789";
        // The activity's shared ptime data is cleared, so this provisioning does not inherit a
        // value from an earlier test.
        CallLandingActivity.ptimeData = null;
        openMain();
        // The balance has not been topped up here, so the provider refuses the call with a limit
        // message.
        CallLandingActivity limited = call("4471");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Limit Exceed"));
        waitUntil(limited::isFinishing);

        account().balance = 10;
        // An expired registration makes the provider answer with a reset, after which the app
        // provisions again and the registration expiry moves into the future.
        account().registeredUntil = 0;
        CallLandingActivity reset = call("4471");
        waitUntil(() -> "Server Reset".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> account().registeredUntil > System.currentTimeMillis());
        waitUntil(reset::isFinishing);

        // With the account gone, the provider's refusal asks the user to contact the admin.
        provider.accounts.remove("OTP" + MOBILE);
        CallLandingActivity unknown = call("4471");
        waitUntil(() -> "Contact Admin".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(unknown::isFinishing);
    }

    @Test
    public void farEndHangUpClosesTheCallScreen() throws Exception {
        CallLandingActivity call = connectedCall();
        // A hang-up from the provider's side must close the screen, with the toast "bye".
        provider.hangUpCalls();
        waitUntil(call::isFinishing);
        assertEquals("bye", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationHangUpEndsTheCall() throws Exception {
        CallLandingActivity call = connectedCall();
        // The live call's invite object, compared later to show that the notification tap left the
        // call untouched.
        Object live = staticField("sipInvite");
        CallLandingActivity tap = Robolectric.buildActivity(CallLandingActivity.class,
                new Intent(app, CallLandingActivity.class).putExtra("fromNotification", true)).create().get();
        // A tap on the notification opens the call screen only to finish it at once.
        assertTrue(tap.isFinishing());
        AppConfig.sipService.sendDtmf("9");
        waitUntil(() -> provider.dtmf.toString().equals("9"));
        // DTMF still reaches the provider, and the invite is the same object, so the call kept
        // running.
        assertSame(live, staticField("sipInvite"));
        NotificationReceiverActivity hangUp = Robolectric.buildActivity(NotificationReceiverActivity.class).setup().get();
        waitUntil(() -> provider.callCount() == 0);
        assertTrue(call.isFinishing());
        assertTrue(ShadowToast.showedToast("Call Ended"));
        // The hang-up activity ends the call and then starts the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(hangUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceBinderCallsReachTheCall() throws Exception {
        CallLandingActivity call = connectedCall();
        SipServiceInterface binder = AppConfig.sipService;
        assertTrue(binder.isCallActive());
        // While a call is connected, the binder's status reads 0.
        assertEquals(0, binder.getStatus());
        binder.sendDtmf("7");
        waitUntil(() -> provider.dtmf.toString().equals("7"));
        binder.setSpeakerOn(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        waitUntil(audio::isSpeakerphoneOn);
        binder.toggleBluetooth();
        // The toggle turns Bluetooth SCO on, even though no headset is paired.
        waitUntil(audio::isBluetoothScoOn);
        binder.hangUp();
        waitUntil(() -> provider.callCount() == 0);
        waitUntil(() -> {
            // Binder calls can throw, so the check treats an exception as "still active" and keeps
            // waiting.
            try {
                return !binder.isCallActive();
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void proximityServiceRunsInTheForegroundDuringACall() {
        openMain();
        account().balance = 10;
        CallLandingActivity call = call("4471");
        Intent started = shadowOf(app).getNextStartedService();
        // The app also starts other services, so this loop skips started intents until it reaches
        // the proximity service.
        while (!started.getComponent().getClassName().equals(ProximityService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(ProximityService.class.getName(), started.getComponent().getClassName());
        // Runs the service from the same intent the app sent, giving it one start command, which
        // must put it in the foreground.
        ServiceController<ProximityService> service = Robolectric.buildService(ProximityService.class, started).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        call.onCallEnd(null);
        // Ending the call stops the proximity service.
        assertEquals(ProximityService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Destroying the service must take it out of the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
