/*
 * Exercises the account screens end to end against the local provider server. Each test signs in
 * through the UI, drives the settings dialogs through proceed, and waits on the main looper until
 * toasts, balance fields or history lists show the expected values. The histories are built as
 * fresh activities, and their list rows are inflated through the adapter to read the displayed
 * text.
 */
package com.prirara.zeo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirara.zeo.ui.MainActivity;
import com.prirara.zeo.ui.RedeemRechargeHistoryctivity;
import com.prirara.zeo.ui.TransactionHistory;
import com.prirara.zeo.ui.generic.AppConfig;
import com.prirara.zeo.utils.HttpUtils;
import com.zella.dialer.app.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** Jobs 16 to 19: fund transfer, voucher recharge and their histories. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHost {

    /**
     * A second subscriber number, registered over OTP in the transfer test so that it can receive
     * funds.
     */
    static final String FRIEND = "915550100000";

    /** Fills the settings dialog that the button opens and presses PROCEED. */
    static void proceed(MainActivity main, int button, int[] fields, String... values) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Tab 2 must be showing before the click, because the buttons live on that page.
        main.findViewById(button).performClick();
        // A condition that is already true still idles the main looper once, which lets the dialog
        // that the click opened be shown.
        waitUntil(() -> true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fields and values are paired by index, so at least as many values as field IDs must be
        // passed.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The new balance, in the toolbar and the dial pad (the dial pad was opened before). */
    void waitForBalance(MainActivity main, String balance) {
        // This reads AppConfig.currentView, so a dial pad sheet must have been opened first; a
        // null view would throw here.
        waitUntil(() -> balance.equals(((TextView) AppConfig.currentView.findViewById(R.id.balanceTxt)).getText().toString()));
        waitUntil(() -> balance.equals(((TextView) main.findViewById(R.id.balance_toolbar)).getText().toString()));
    }

    @Test
    public void rechargesAVoucherOnceAndListsIt() {
        MainActivity main = openMain();
        // Clears the shared static that another test may have left pointing at its dial pad, since
        // this test opens none.
        AppConfig.currentView = null;
        int[] pin = {R.id.pinno};
        // An empty PIN is refused on the device side with the toast below, before any request is
        // sent.
        proceed(main, R.id.redeemmvouche, pin, "");
        assertEquals("All fields are reuired ! ", ShadowToast.getTextOfLatestToast());
        proceed(main, R.id.redeemmvouche, pin, "1111222233334444");
        waitUntil(() -> "Recharge successful".equals(ShadowToast.getTextOfLatestToast()));
        // The toolbar shows the balance with four decimals, so a credit of 10 reads "$10.0000".
        waitUntil(() -> "$10.0000".equals(((TextView) main.findViewById(R.id.balance_toolbar)).getText().toString()));
        // Reusing the same PIN must be refused: the provider credits each voucher once.
        proceed(main, R.id.redeemmvouche, pin, "1111222233334444");
        waitUntil(() -> "Invalid or used voucher".equals(ShadowToast.getTextOfLatestToast()));

        RedeemRechargeHistoryctivity history = Robolectric.buildActivity(RedeemRechargeHistoryctivity.class).setup().get();
        ListView list = history.findViewById(R.id.list_view);
        waitUntil(() -> list.getAdapter() != null);
        TextView amount = list.getAdapter().getView(0, null, list).findViewById(R.id.call_amt);
        // The history row formats the amount with three decimals, unlike the toolbar's four.
        assertEquals("$10.000", amount.getText().toString());
        // Another history screen's load leaves this screen's list as it was.
        ListView transfers = Robolectric.buildActivity(TransactionHistory.class).setup().get().findViewById(R.id.list_view);
        waitUntil(() -> transfers.getAdapter() != null);
        // Still one row after the transfer history has loaded, so the two screens do not share the
        // list's data.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void historiesReadUtf8AndShowShortAmounts() throws Exception {
        // Port 0 lets the system pick a free port; the actual port is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One record that both history screens read: the payment's fields and the transfer's.
        byte[] body = ("{\"records\":[{\"Balance-Before-Payment\":\"0\",\"Fund-added-Time\":\"2026-12-01 10:00:00\","
                + "\"Amount-Added\":\"5\",\"Payment-Type\":\"Crédit\",\"from\":\"OTP1\",\"to\":\"OTP2\","
                + "\"date\":\"2026-12-01 10:00:00\",\"amount\":\"5\"}]}").getBytes(StandardCharsets.UTF_8);
        // Every path gets the same body, so whichever endpoint each screen calls, it reads this
        // record.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AppConfig.apiBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The wildcard type compiles only because TransactionHistory extends
        // RedeemRechargeHistoryctivity, so the loop treats both screens alike.
        for (Class<? extends RedeemRechargeHistoryctivity> screen : Arrays.asList(RedeemRechargeHistoryctivity.class, TransactionHistory.class)) {
            ListView list = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.list_view);
            waitUntil(() -> list.getAdapter() != null);
            View row = list.getAdapter().getView(0, null, list);
            // An amount of "5" is shown as "$5", with no decimals added.
            assertEquals("$5", ((TextView) row.findViewById(R.id.call_amt)).getText().toString());
            if (screen == RedeemRechargeHistoryctivity.class) {
                // The accented letter survives only if the response is decoded as UTF-8.
                assertEquals("PaymentType: Crédit", ((TextView) row.findViewById(R.id.after)).getText().toString());
            }
        }
        // A delay of 0 stops the server at once; AppHost already points the API elsewhere for the
        // next test.
        server.stop(0);
    }

    @Test
    public void transfersFundsAndListsTheTransfer() {
        MainActivity main = openMain();
        MainScreenTest.openDialpad(main);
        // Gives the signed-in subscriber 10 to transfer from.
        account().balance = 10;
        List<NameValuePair> friend = Arrays.asList(new BasicNameValuePair("mobileNo", FRIEND));
        // Requesting and then verifying an OTP for the second number creates its account under the
        // key "OTP" plus the number.
        HttpUtils.executeFormPost(AppConfig.apiBaseUrl + "subscriber/otprequest", friend);
        HttpUtils.executeFormPost(AppConfig.apiBaseUrl + "subscriber/otpverify", Arrays.asList(friend.get(0),
                new BasicNameValuePair("otpValue", provider.otps.get(FRIEND))));
        int[] fields = {R.id.toaccount, R.id.toamount};
        // A blank amount is refused with the same toast as a blank voucher PIN.
        proceed(main, R.id.transcredit, fields, FRIEND, "");
        assertEquals("All fields are reuired ! ", ShadowToast.getTextOfLatestToast());
        proceed(main, R.id.transcredit, fields, FRIEND, "2.5");
        waitUntil(() -> "Transfer successful".equals(ShadowToast.getTextOfLatestToast()));
        // 10 minus 2.5 leaves 7.5, which the toolbar and dial pad both show as "$7.5000".
        waitForBalance(main, "$7.5000");
        // The receiving account started with nothing, so it now holds exactly the 2.5 sent.
        assertEquals(2.5, provider.accounts.get("OTP" + FRIEND).balance, 0.0001);

        TransactionHistory history = Robolectric.buildActivity(TransactionHistory.class).setup().get();
        ListView list = history.findViewById(R.id.list_view);
        waitUntil(() -> list.getAdapter() != null);
        TextView to = list.getAdapter().getView(0, null, list).findViewById(R.id.name);
        // The row names the recipient by its provider account key, "OTP" followed by the number.
        assertEquals("To: OTP" + FRIEND, to.getText().toString());
    }

    @Test
    public void historyFailureShowsNoRecord() {
        signIn();
        // Points the API at port 9 on this machine, where the test relies on nothing answering, so
        // the history load fails.
        AppConfig.apiBaseUrl = "http://127.0.0.1:9/";
        RedeemRechargeHistoryctivity history = Robolectric.buildActivity(RedeemRechargeHistoryctivity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No Record Found !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pressing OK on the error dialog must close the history screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(history::isFinishing);
    }
}
