/*
 * Fetches the stored subscriber's payment history for the last ten days and lists it. onCreate
 * checks connectivity first. The load runs a form POST on a worker thread, parses the "records"
 * array into PaymentRecord objects and posts the filled adapter to the main thread. Any failure
 * shows a dialog whose OK button closes the screen. An empty array is not a failure and leaves an
 * empty list.
 */
package com.prirara.zeo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zella.dialer.app.R;
import com.prirara.zeo.ui.model.PaymentRecord;
import com.prirara.zeo.ui.generic.AppConfig;
import com.prirara.zeo.ui.history.PinRechargeHistoryAdapter;
import com.prirara.zeo.utils.HttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemRechargeHistoryctivity extends Activity {
    /**
     * This screen's own records. It is cleared at the start of each load on the worker thread.
     */
    ArrayList<PaymentRecord> records = new ArrayList<>();
    ListView listView;
    ProgressDialog progressDialog = null;
    String maskText = "****************";
    String headerText = null, outboundHost = null;
    ImageButton leftButton = null, rightButton = null;
    TextView titleView = null;
    SharedPreferences prefs = null;
    /** The history asked for, under apiBaseUrl. */
    String historyPath = "subscriber/paymenthistory";

    public RedeemRechargeHistoryctivity() {
    }

    /**
     * Shows a modal progress dialog, builds the date window, then loads on a worker thread. Each
     * outcome cancels that dialog, either before the list is filled or in showNoRecordDialog.
     */
    public void loadPaymentHistory() {
        progressDialog = new ProgressDialog(RedeemRechargeHistoryctivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading ...");

        progressDialog.show();

        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // Both bounds use this pattern; todate is the current local time to the second.
        String todate = formatter.format(new Date());

        Calendar startCalendar = Calendar.getInstance();
        try {
            // Parsing the formatted text back drops the milliseconds, so fromdate lines up with
            // todate to the second.
            startCalendar.setTime(formatter.parse(todate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Moves back ten calendar days, crossing month and year boundaries as needed and keeping
        // the clock time.
        startCalendar.add(Calendar.DATE, -10);
        final String fromdate = formatter.format(startCalendar.getTime());


        if ("nexgeold".equals("nexgeold")) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Cleared first because toAdapter appends, so a repeated load does not list
                    // rows twice.
                    records.clear();
                    Log.e("User name is:", prefs.getString("PREF_USER_NAME", ""));
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
                    // An empty string is sent when the name or password is not stored.
                    pairs.add(new BasicNameValuePair("subscriberId", prefs.getString("PREF_USER_NAME", "")));
                    pairs.add(new BasicNameValuePair("subscriberPwd", prefs.getString("PREF_USER_PASSWORD", "")));
                    pairs.add(new BasicNameValuePair("fromdate", fromdate));
                    pairs.add(new BasicNameValuePair("todate", todate));

                    // The password pair is left out of the log
                    Log.e("recpors", "------------>" + pairs.get(0) + ", " + pairs.get(2) + ", " + pairs.get(3));

                    try {
                        // Form POST to apiBaseUrl + historyPath. The JSON reply
                        // must hold a "records" array. If any entry lacks one of the four keys,
                        // the whole load fails into the dialog, and rows parsed so far stay in
                        // records.
                        String response = HttpUtils.executeFormPost(AppConfig.apiBaseUrl + historyPath, pairs);
                        Log.e("Result for cdr page", response);

                        JSONObject result = new JSONObject(response);
                        // getJSONArray throws when the key is missing. An empty array is not an
                        // error and ends in an empty list with no dialog.
                        JSONArray rows = result.getJSONArray("records");
                        // Parsing runs here on the worker thread; only the view work is posted to
                        // the main thread.
                        final ArrayAdapter historyAdapter = toAdapter(rows);
                        progressDialog.cancel();

                        RedeemRechargeHistoryctivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

                                listView.setDivider(new ColorDrawable(getApplicationContext().getResources().getColor(R.color.underlinecolor)));
                                listView.setDividerHeight(1);
                                // The adapter is attached on the main thread, as ListView
                                // requires.
                                listView.setAdapter(historyAdapter);
                                listView.setCacheColorHint(Color.rgb(255, 248, 246));

                            }
                        });

                    } catch (Exception e) {
                        Log.e("Error", e.toString());
                        // Network, JSON and missing-field failures all end here, so each of them
                        // shows the same no-record message.
                        showNoRecordDialog();

                    }

                }
            }).start();
        } else {
            showNoRecordDialog();

        }
    }

    /**
     * Lists the payment records of the reply.
     */
    ArrayAdapter toAdapter(JSONArray rows) throws JSONException {
        // Rows keep the order of the reply. getString also accepts numbers and returns them as
        // text, so numeric amounts are read without error.
        for (int i = 0; i < rows.length(); i++) {
            PaymentRecord paymentRecord = new PaymentRecord();
            JSONObject jsonObject = rows.getJSONObject(i);
            paymentRecord.setBalanceBeforePayment(jsonObject.getString("Balance-Before-Payment"));
            paymentRecord.setFundAddedTime(jsonObject.getString("Fund-added-Time"));
            paymentRecord.setAmountAdded(jsonObject.getString("Amount-Added"));
            paymentRecord.setPaymentType(jsonObject.getString("Payment-Type"));
            records.add(paymentRecord);
        }
        // The adapter is given the records field itself, the list filled above.
        return new PinRechargeHistoryAdapter(this, records);
    }

    /**
     * Can be called from any thread. The dialog is built on the main thread, while the progress
     * dialog is cancelled on the caller's thread. Back cannot dismiss the dialog, so OK, which
     * closes the screen, is the only way out.
     */
    public void showNoRecordDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(RedeemRechargeHistoryctivity.this);
                builder.setTitle("Info");
                builder.setMessage("No Record Found !");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        progressDialog.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_color)));
        setContentView(R.layout.activity_listview_api);
        listView = (ListView) findViewById(R.id.list_view);
        Button logoBtn = (Button) findViewById(R.id.logo1);
        prefs = getSharedPreferences("user_acc_pref", MODE_PRIVATE);
        outboundHost = prefs.getString("PREF_OUTBOUND_HOST", "");
        headerText = prefs.getString("PREF_HEADER_DATA", null);
        // The button label changes only when a header text is stored.
        if (headerText != null) {
            logoBtn.setText(headerText);
        }

        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means there is no connection at all.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        // Without a usable network only a toast appears. No load starts, no progress dialog is
        // created and the list stays empty.
        if (isConnected && activeNetwork.isAvailable()) {
            loadPaymentHistory();

        } else {

            Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();

        }

    }

}
