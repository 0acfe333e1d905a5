/*
 * Walks the sign-in flow under Robolectric against the local provider that AppHost runs. The flow
 * covers launch routing, requesting an OTP from SignInActivity, and verifying it in StartActivity,
 * where the account is provisioned into shared preferences. The tests use the provider's recorded
 * OTPs, and set static AppConfig fields such as opcode and udpServer to steer the fetch. One test
 * delivers the OTP inside an SMS broadcast built by deliverPdu instead of typing it. Outcomes are
 * read from toasts, dialogs, started activities and the stored preferences.
 */
package com.prirara.zeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.prirara.zeo.ui.MainActivity;
import com.prirara.zeo.ui.SignInActivity;
import com.prirara.zeo.ui.StartActivity;
import com.prirara.zeo.ui.generic.AppConfig;
import com.zella.dialer.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** Jobs 1 to 5: launch, OTP request, OTP verification and provisioning, OTP by SMS, resend. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppHost {

    /**
     * The launcher entry resolves to SignInActivity. Once autologin is set and a username is
     * stored, SignInActivity forwards to StartActivity, which forwards straight to MainActivity.
     */
    @Test
    public void launchesAtSignInAndPassesASignedInUserOn() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(SignInActivity.class.getName(), info.activityInfo.name);

        accountPrefs().edit().putBoolean("user_autologin", true).putString("PREF_USER_NAME", "OTP" + MOBILE).commit();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals(StartActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The provider records each OTP it issues under the number it was sent for, so the number
     * stored under "phonenumber", country code included, must be one of its keys.
     */
    @Test
    public void requestsAnOtpForTheNumberWithItsCountryCode() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phNumber)).setText("9876543210");
        activity.signIn(null);
        waitUntil(() -> activity.isFinishing());
        assertEquals("OTP sent", ShadowToast.getTextOfLatestToast());
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(provider.otps.containsKey(accountPrefs().getString("phonenumber", "")));
    }

    /**
     * A 5-digit number is refused locally with a dialog. A 6-digit number passes the local check
     * and reaches the provider, whose refusal comes back as a toast.
     */
    @Test
    public void refusesAShortNumberAndShowsTheServersRefusal() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phNumber)).setText("12345");
        activity.signIn(null);
        assertEquals("Please enter valid Number !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) activity.findViewById(R.id.phNumber)).setText("123456");
        activity.signIn(null);
        waitUntil(() -> "Invalid mobile number".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A successful verification stores the "OTP"-prefixed username, the SIP host and the balance
     * URL, both pointing at the provider's local ports, and turns autologin on.
     */
    @Test
    public void verifiesTheTypedOtpAndProvisionsTheAccount() {
        StartActivity start = openOtpScreen();
        start.otpsubmit(null);
        assertEquals("Please Enter OTP !", ShadowToast.getTextOfLatestToast());

        ((EditText) start.findViewById(R.id.otpNo)).setText(provider.otps.get(MOBILE));
        start.otpsubmit(null);
        waitUntil(() -> start.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals("OTP" + MOBILE, accountPrefs().getString("PREF_USER_NAME", null));
        assertEquals("127.0.0.1:" + provider.sipPort, accountPrefs().getString("PREF_SIP_HOST", null));
        assertEquals("http://127.0.0.1:" + provider.httpPort + "/balance?", accountPrefs().getString("PREF_BALANCE_URL", null));
        assertTrue(accountPrefs().getBoolean("user_autologin", false));

        // An answer without ptime, with none stored before, still saves the hosts.
        AppConfig.opcode = "201789";
        StartActivity.ptimeJson = null;
        accountPrefs().edit().clear().commit();
        signIn();
        assertEquals("127.0.0.1:" + provider.sipPort, accountPrefs().getString("PREF_SIP_HOST", null));
    }

    @Test
    public void reportsAnUnknownOpcodeAndATimeout() {
        // An opcode the provider does not know is reported as "Invalid Opcode !" and leaves
        // autologin off.
        AppConfig.opcode = "999999";
        StartActivity start = openOtpScreen();
        ((EditText) start.findViewById(R.id.otpNo)).setText(provider.otps.get(MOBILE));
        start.otpsubmit(null);
        waitUntil(() -> "Invalid Opcode !".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(accountPrefs().getBoolean("user_autologin", false));

        AppConfig.opcode = "201786";
        // Pointing the UDP fetch at a local port where the provider is not listening leaves it
        // without a reply, which is reported as "Timeout !".
        AppConfig.udpServer = "127.0.0.1:9";
        start.onUDPFetchClick();
        waitUntil(() -> "Timeout !".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void verifiesTheOtpOfAnIncomingSms() {
        StartActivity start = openOtpScreen();
        String otp = provider.otps.get(MOBILE);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The code sits inside other text in the SMS, and the OTP field must end up holding only
        // the code before verification finishes the activity.
        sms.putExtra("pdus", new Object[]{deliverPdu("+15550100", "Your code is R-" + otp)});
        app.sendBroadcast(sms);
        waitUntil(() -> start.isFinishing());
        assertEquals(otp, ((EditText) start.findViewById(R.id.otpNo)).getText().toString());
        assertEquals("OTP" + MOBILE, accountPrefs().getString("PREF_USER_NAME", null));
    }

    /**
     * Resend needs no server call: it finishes StartActivity and opens SignInActivity again.
     */
    @Test
    public void resendGoesBackToSignIn() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.resend(null);
        assertTrue(start.isFinishing());
        assertEquals(SignInActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /** A GSM SMS-DELIVER PDU from that number with that text (7-bit alphabet). */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(digits.length());
        pdu.write(0x91);
        // Digits are stored two per byte with each pair swapped, and an odd count is padded with
        // F. For example, "15550100" gives the pairs "15", "55", "01", "00", written as 0x51,
        // 0x55, 0x10, 0x00.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        for (int i = 0; i < 7; i++) {
            pdu.write(0x11);
        }
        pdu.write(text.length());
        int carry = 0;
        int bits = 0;
        // Packs 7-bit characters end to end: each character's bits go above the bits still waiting
        // in carry, and every full byte is written out. For example, the first two characters fill
        // 14 bits, so one byte is written and 6 bits wait for the next character.
        for (int i = 0; i < text.length(); i++) {
            carry |= (text.charAt(i) & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(carry & 0xFF);
                carry >>= 8;
                bits -= 8;
            }
        }
        // Any leftover bits form a final partly filled byte, so 16 characters (112 bits) take
        // exactly 14 bytes while 15 take 14 with 1 bit padded.
        if (bits > 0) {
            pdu.write(carry & 0xFF);
        }
        return pdu.toByteArray();
    }
}
