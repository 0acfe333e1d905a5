/*
 * Drives the main screen under Robolectric, with the test provider and account that AppHost
 * supplies. The tests cover the registration status and expiry, the balance display, the tab
 * strip, the dial pad's keys and dialing, the account dialog and menu, logout, the exit prompt,
 * shutdown and the audio settings screen. Most steps click real views and then poll with waitUntil
 * for state that other threads update: AppConfig.sipStatus, AppConfig.currentView, the account's
 * registeredUntil and the static service fields read by staticField. The openDialpad helper is
 * shared with the history tests and returns the dial pad through AppConfig.currentView.
 */
package com.prirara.zeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prirara.zeo.calllog.CallLogDao;
import com.prirara.zeo.ui.CallLandingActivity;
import com.prirara.zeo.ui.MainActivity;
import com.prirara.zeo.ui.Myaccount;
import com.prirara.zeo.ui.SettingsPreferenceActivity;
import com.prirara.zeo.ui.StartActivity;
import com.prirara.zeo.ui.generic.AppConfig;
import com.prirara.zeo.utils.AppUtils;
import com.zella.dialer.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 9 and 20 to 24: the main screen, its tabs, its menu, the dial pad and the settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppHost {

    /**
     * A first MainActivity registers with the stored password and the dial pad shows "Connected".
     * The password is then changed to a wrong one and a second MainActivity is built, whose
     * registration is refused with "Forbidden" as both the status and a toast.
     */
    @Test
    public void showsTheRegistrationStatusAndLogsOutWhenExpired() {
        MainActivity main = openMain();
        assertTrue(account().registeredUntil > System.currentTimeMillis());
        View dialpad = openDialpad(main);
        assertEquals("Connected", ((TextView) dialpad.findViewById(R.id.statusTxt)).getText().toString());

        accountPrefs().edit().putString("PREF_USER_PASSWORD", "wrong").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "Forbidden".equals(AppConfig.sipStatus));
        assertEquals("Forbidden", ShadowToast.getTextOfLatestToast());

        // The home-receiver broadcast with these signal codes drives the status to "Expired". The
        // app then clears autologin and the current MainActivity.instance opens StartActivity.
        app.sendBroadcast(new Intent("com.prirara.ua.homereceiver").setPackage(app.getPackageName())
                .putExtra("Signal_type", 3024).putExtra("sig_status", 520));
        waitUntil(() -> "Expired".equals(AppConfig.sipStatus));
        assertFalse(accountPrefs().getBoolean("user_autologin", true));
        assertEquals(StartActivity.class.getName(), shadowOf(MainActivity.instance).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The balance is written as a dollar sign and four decimals: 0 shows as "$0.0000", and 12.5
     * set on the account shows as "$12.5000" in both the dial pad and the toolbar.
     */
    @Test
    public void showsTheBalanceInTheToolbarAndTheDialpad() {
        MainActivity main = openMain();
        TextView toolbar = main.findViewById(R.id.balance_toolbar);
        waitUntil(() -> "$0.0000".equals(toolbar.getText().toString()));
        account().balance = 12.5;
        View dialpad = openDialpad(main);
        waitUntil(() -> "$12.5000".equals(((TextView) dialpad.findViewById(R.id.balanceTxt)).getText().toString()));
        assertEquals("$12.5000", toolbar.getText().toString());
        // With a wrong password the balance fetch returns "$:" instead of an amount.
        accountPrefs().edit().putString("PREF_USER_PASSWORD", "wrong").commit();
        assertEquals("$:", AppUtils.fetchBalance());
    }

    /**
     * Shows the tab strip and the pager staying in sync in both directions. A tab click moves the
     * pager, and a pager move changes which tab is selected. The account button is shown only once
     * page 2 is on screen.
     */
    @Test
    public void tabStripSwitchesThePages() {
        MainActivity main = openMain();
        ViewGroup tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(3, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
        assertTrue(main.findViewById(R.id.myaccount).isShown());
    }

    /**
     * A call-log entry for 4471 is written first, so that dialing with an empty number fills in
     * that logged number instead of calling.
     */
    @Test
    public void dialpadEditsTheNumberAndCallsIt() {
        MainActivity main = openMain();
        new CallLogDao(main).addMasterContact("4471", "Unknown", 1);
        View dialpad = openDialpad(main);
        EditText number = dialpad.findViewById(R.id.dailedNumber);
        for (int key : new int[]{R.id.num_one, R.id.num_two, R.id.num_three}) {
            dialpad.findViewById(key).performClick();
        }
        assertEquals("123", number.getText().toString());
        dialpad.findViewById(R.id.backDelete).performClick();
        assertEquals("12", number.getText().toString());
        // A long press on zero types "+". A long press on delete clears the whole number, while a
        // short press removes only the last digit, as in "123" becoming "12".
        dialpad.findViewById(R.id.num_zero).performLongClick();
        assertEquals("12+", number.getText().toString());
        // The add-contact key starts the system insert-contact screen with the typed number as its
        // phone extra.
        dialpad.findViewById(R.id.addcontacts).performClick();
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("12+", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        dialpad.findViewById(R.id.backDelete).performLongClick();
        assertEquals("", number.getText().toString());

        dialpad.findViewById(R.id.phone_dial).performClick();
        assertEquals("4471", number.getText().toString());
        // Spaces and the plus sign are dropped before dialing, so "+1 555 0100" is called as
        // "15550100".
        number.setText("+1 555 0100");
        dialpad.findViewById(R.id.phone_dial).performClick();
        assertEquals(CallLandingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("15550100", AppConfig.callNumber);
    }

    /**
     * The account dialog on page 2 and the separate Myaccount screen both show the username as
     * "Username : " followed by the signed-in number. The toolbar menu is filled asynchronously,
     * so the test waits for its two items before invoking them.
     */
    @Test
    public void showsTheAccountInItsDialogAndScreen() {
        MainActivity main = openMain();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        main.findViewById(R.id.myaccount).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Username : " + MOBILE, ((TextView) dialog.findViewById(R.id.pin)).getText().toString());
        assertEquals("Password : " + account().password, ((TextView) dialog.findViewById(R.id.password)).getText().toString());

        Menu menu = ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu();
        waitUntil(() -> menu.size() == 2);
        assertTrue(menu.performIdentifierAction(R.id.menu_audio_settings, 0));
        assertEquals(SettingsPreferenceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.performIdentifierAction(R.id.menu_my_account, 0));
        assertEquals(Myaccount.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Myaccount screen = Robolectric.buildActivity(Myaccount.class).setup().get();
        assertEquals("Username : " + MOBILE, ((TextView) screen.findViewById(R.id.pin)).getText().toString());
    }

    /**
     * The exit button on page 2 unregisters from the provider, seen as registeredUntil dropping to
     * 0. It then finishes the activity and kills the process, which ShadowProcess records instead
     * of carrying out.
     */
    @Test
    public void logoutUnregistersAndEnds() {
        MainActivity main = openMain();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        main.findViewById(R.id.exit).performClick();
        waitUntil(() -> account().registeredUntil == 0);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Confirming the exit prompt unregisters and finishes. A second back press with no SIP service
     * bound still builds a new prompt rather than reusing the first one.
     */
    @Test
    public void backAsksBeforeExiting() {
        MainActivity main = openMain();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Exit ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> account().registeredUntil == 0);
        assertTrue(main.isFinishing());
        // With no service bound, back asks too.
        AppConfig.sipService = null;
        main.onBackPressed();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Captures the fetch client before shutdown. After onShutdown the SIP client field is null,
     * and a later service start must create a different fetch client instance, not revive the
     * stopped one.
     */
    @Test
    public void unregistersAndShutsDown() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.unregister).performClick();
        waitUntil(() -> account().registeredUntil == 0);
        Object stopped = staticField("fetchService");
        main.onShutdown(null);
        assertTrue(main.isFinishing());
        assertTrue(staticField("sipClient") == null);
        // A later start makes a new fetch client.
        AppConfig.sipService.start();
        waitUntil(() -> staticField("fetchService") != null && staticField("fetchService") != stopped);
    }

    /**
     * The summaries follow each preference's current value. Optimization defaults to "2", shown as
     * "Balanced". Writing false for "echo" straight into the shared preferences unchecks the box
     * and switches its summary to the prompt text.
     */
    @Test
    public void audioSettingsShowAndKeepTheirChoices() {
        SettingsPreferenceActivity settings = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference optimization = (ListPreference) fragment.findPreference("optimization");
        assertEquals("2", optimization.getValue());
        assertEquals("Balanced", optimization.getSummary().toString());
        CheckBoxPreference echo = (CheckBoxPreference) fragment.findPreference("echo");
        assertEquals("Enabled", echo.getSummary().toString());
        echo.getSharedPreferences().edit().putBoolean("echo", false).commit();
        assertEquals("Select AcousticEchoCanceler", echo.getSummary().toString());
        assertFalse(echo.isChecked());
        assertEquals("Enabled", fragment.findPreference("gaint").getSummary().toString());
    }

    /** Opens the dial pad sheet from the History tab's button. */
    static View openDialpad(MainActivity main) {
        main.findViewById(R.id.open_dialpad).performClick();
        waitUntil(() -> AppConfig.currentView != null && AppConfig.currentView.isAttachedToWindow());
        return AppConfig.currentView;
    }
}
