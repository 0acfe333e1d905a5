package com.prirara.zeo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.prirara.zeo.service.SipService;
import com.prirara.zeo.service.SipServiceInterface;
import com.prirara.zeo.ui.MainActivity;
import com.prirara.zeo.ui.SignInActivity;
import com.prirara.zeo.ui.StartActivity;
import com.zella.dialer.app.R;
import com.prirara.zeo.ui.generic.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import provider.ProviderStandIn;

/**
 * The host's part for the app's tests: the provider stand-in on free ports with the app's
 * settings pointed at it, and the bound SipService created as Android would create it.
 */
public abstract class AppHost {

    protected ProviderStandIn provider;
    protected SipService service;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        provider = new ProviderStandIn(0, 0);
        AppConfig.apiBaseUrl = "http://127.0.0.1:" + provider.httpPort + "/";
        AppConfig.baseUrl = AppConfig.apiBaseUrl;
        AppConfig.udpServer = "127.0.0.1:" + provider.sipPort;
        AppConfig.opcode = "201786";
        service = Robolectric.buildService(SipService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class),
                service.onBind(new Intent()));
        waitUntil(() -> staticField("fetchService") != null);
    }

    @After
    public void stopHost() throws Exception {
        SipServiceInterface binder = SipServiceInterface.Stub.asInterface(service.onBind(new Intent()));
        binder.shutdown();
        for (String name : new String[]{"fetchService", "sipClient", "sipInvite"}) {
            Field field = SipService.class.getDeclaredField(name);
            field.setAccessible(true);
            Object part = field.get(null);
            if (part != null) {
                // Frees its SIP port: the next tests draw theirs from the same ranges.
                part.getClass().getMethod(name.equals("fetchService") ? "stop" : "shutdown").invoke(part);
            }
            field.set(null, null);
        }
        provider.stop();
    }

    static Object staticField(String name) {
        try {
            Field field = SipService.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static final String MOBILE = "919876543210";

    /** The OTP screen after an OTP request for MOBILE, made through the sign-in screen. */
    protected StartActivity openOtpScreen() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.phNumber)).setText(MOBILE.substring(2));
        signIn.signIn(null);
        waitUntil(() -> provider.otps.containsKey(MOBILE));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    /** Signs in with the OTP and provisions the account, as a user would. */
    protected void signIn() {
        StartActivity start = openOtpScreen();
        ((EditText) start.findViewById(R.id.otpNo)).setText(provider.otps.get(MOBILE));
        start.otpsubmit(null);
        waitUntil(() -> start.isFinishing());
    }

    /** The main screen of a signed-in user, once its SIP account is registered. */
    protected MainActivity openMain() {
        signIn();
        AppConfig.sipStatus = "";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> "Connected".equals(AppConfig.sipStatus));
        return main;
    }

    protected ProviderStandIn.Account account() {
        return provider.accounts.get("OTP" + MOBILE);
    }

    protected SharedPreferences accountPrefs() {
        return app.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
    }
}
