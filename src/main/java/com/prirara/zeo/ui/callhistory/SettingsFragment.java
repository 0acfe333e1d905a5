/*
 * A settings screen whose buttons log out, open the transaction and recharge history screens, show
 * account details, and run fund transfer and voucher recharge requests. The transfer and recharge
 * dialogs share the dialog and progressDialog fields. A valid PROCEED click shows a progress
 * dialog and starts an AsyncTask that posts a form with the subscriber credentials to
 * AppConfig.baseUrl. Its onPostExecute then closes both dialogs, toasts the server's message and
 * starts BalanceTask to refresh the shown balance. Dialogs, toasts and inflaters use
 * MainActivity's static instance and context, not this fragment's.
 */
package com.prirara.zeo.ui.callhistory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zella.dialer.app.R;
import com.prirara.zeo.media.AudioRouter;
import com.prirara.zeo.ui.MainActivity;
import com.prirara.zeo.ui.RedeemRechargeHistoryctivity;
import com.prirara.zeo.ui.TransactionHistory;
import com.prirara.zeo.ui.generic.AppConfig;
import com.prirara.zeo.utils.AppUtils;
import com.prirara.zeo.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class SettingsFragment extends Fragment {

	/**
	 * Holds the AlertDialog shown last; each show method replaces it, and the tasks' onPostExecute
	 * dismisses whatever it holds at that moment.
	 */
	AlertDialog dialog;
	/**
	 * Created on a valid PROCEED press and dismissed by the task started right after it.
	 */
	MaterialDialog progressDialog;
	/**
	 * Read in the PROCEED handler and passed to FundTransferTask as its execute arguments.
	 */
	String toAccount;
	String amount;

	public SettingsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_settings, container, false);
		Button logoutBtn =  rootView.findViewById(R.id.exit);


		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logout();
			}
		});

		Button transferBtn =  rootView.findViewById(R.id.transcredit);
		transferBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFundTransferDialog();
			}
		});

		Button rechargeBtn =  rootView.findViewById(R.id.redeemmvouche);
		rechargeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showVoucherRechargeDialog();
			}
		});


		Button transaHistoryBtn =  rootView.findViewById(R.id.transhistory);
		transaHistoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openTransactionHistory();
			}
		});

		Button rechargeHistoryBtn =  rootView.findViewById(R.id.rechargehistory);
		rechargeHistoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openRechargeHistory();
			}
		});

		Button myAccountBtn =  rootView.findViewById(R.id.myaccount);
		myAccountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMyAccount();
			}
		});

		return rootView;
	}

	/**
	 * Unregisters through AppConfig.sipService. The View argument is unused, so logout passes
	 * null. A RemoteException is printed and logout carries on.
	 */
	public void onUnRegisterClick(View view) {

		try {
			AppConfig.sipService.unregister();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs in order: unregister, finish the main activity, restore the audio state, then kill the
	 * process. The kill comes last because nothing after it would run.
	 */
	public void logout() {

		onUnRegisterClick(null);
		MainActivity.instance.finish();
		AudioRouter.restoreState();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void openTransactionHistory() {
		// MainActivity.appContext supplies the intent's package context, while the launch goes
		// through this fragment.
		Intent intent = new Intent(MainActivity.appContext, TransactionHistory.class);
		startActivity(intent);
	}

	public void openRechargeHistory() {
		Intent intent = new Intent(MainActivity.appContext, RedeemRechargeHistoryctivity.class);
		startActivity(intent);
	}

	public void openMyAccount() {
		showMyAccountDialog();

	}

	/**
	 * The positive button gets a null listener at build time. The real listener is attached to the
	 * button in onShow, because the button exists only once the dialog is shown. A click handled
	 * this way does not auto-dismiss the dialog, so an empty field leaves it open for correction.
	 */
	public void showFundTransferDialog() {

		LayoutInflater inflater = (LayoutInflater) MainActivity.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View promptView = inflater.inflate(R.layout.activity_fundtreansfer, null);
		final EditText toAccountField = (EditText) promptView.findViewById(R.id.toaccount);
		final EditText amountField = (EditText) promptView.findViewById(R.id.toamount);

		// mutate gives this field its own drawable, so the tint does not spread to other views
		// sharing the same background resource.
		toAccountField.getBackground().mutate().setColorFilter(getResources().getColor(R.color.actionbar_color), PorterDuff.Mode.SRC_ATOP);
		amountField.getBackground().mutate().setColorFilter(getResources().getColor(R.color.actionbar_color), PorterDuff.Mode.SRC_ATOP);


		dialog = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.instance, R.style.AlertDialogCustom))
				.setView(promptView)
				.setTitle("Fund Transfer")
				.setPositiveButton("PROCEED", null)
				.setNegativeButton("DISMISS", null)
				.create();

		// Shows the soft keyboard when the dialog appears.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {

				Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						toAccount = toAccountField.getText().toString();
						amount = amountField.getText().toString();

						// Both fields must be non-empty. Nothing is trimmed, so a field holding
						// only spaces passes.
						if (!toAccount.equals("") && !amount.equals("")) {
							progressDialog = new MaterialDialog.Builder(MainActivity.instance)
									.title(R.string.app_name)
									.content("please_wait")
									.progress(true, 0)
									.cancelable(true)
									.show();

							new FundTransferTask().execute(toAccount, amount);

						} else {
							Toast.makeText(MainActivity.appContext, "All fields are reuired ! ", Toast.LENGTH_SHORT).show();
						}

					}
				});
			}
		});
		dialog.show();

	}

	/**
	 * Shows the stored subscriber id, the password and the cached Constants.lastBalance, with no
	 * network request.
	 */
	public void showMyAccountDialog() {
		LayoutInflater inflater = (LayoutInflater) MainActivity.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View promptView = inflater.inflate(R.layout.activity_about, null);
		final TextView username = (TextView) promptView.findViewById(R.id.pin);
		final TextView password = (TextView) promptView.findViewById(R.id.password);
		final TextView balance = (TextView) promptView.findViewById(R.id.balance);

		String sId = AppConfig.subscriberId;
		// Drops the first three characters whenever "OTP" appears anywhere in the id, so
		// "OTP12345" shows as "12345". requestTransfer adds the same "OTP" prefix to recipients.
		if (sId.contains("OTP")) {
			sId = sId.substring(3, sId.length());
		}


		// A failing setText is logged, and the dialog is still built and shown.
		try {
			username.setText("Username : " + sId);
			password.setText("Password : " + AppConfig.subscriberPwd);
			balance.setText("Balance     : " + Constants.lastBalance);

		} catch (Exception e) {
			Log.e("exception", "myaccount ********************" + e.getMessage());
		}

		dialog = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.instance, R.style.AlertDialogCustom))
				.setView(promptView)
				.setTitle("My Account")
				.setNegativeButton("DISMISS", null)
				.create();

		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * Follows the same pattern as showFundTransferDialog: the listener is attached in onShow so
	 * the dialog stays open when the pin is empty.
	 */
	public void showVoucherRechargeDialog() {

		LayoutInflater inflater = (LayoutInflater) MainActivity.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View promptView = inflater.inflate(R.layout.activity_recharge, null);
		final EditText pinField = (EditText) promptView.findViewById(R.id.pinno);
		pinField.getBackground().mutate().setColorFilter(getResources().getColor(R.color.actionbar_color), PorterDuff.Mode.SRC_ATOP);

		dialog = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.instance, R.style.AlertDialogCustom))
				.setView(promptView)
				.setTitle("Voucher Recharge")
				.setPositiveButton("PROCEED", null)
				.setNegativeButton("DISMISS", null)
				.create();

		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {

				Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String pin = pinField.getText().toString();


						// Only an exactly empty pin is rejected; spaces count as input.
						if (pin.equals("")) {
							Toast.makeText(MainActivity.appContext, "All fields are reuired ! ", Toast.LENGTH_SHORT).show();
						} else {
							progressDialog = new MaterialDialog.Builder(MainActivity.instance)
									.title(R.string.app_name)
									.content("please_wait")
									.progress(true, 0)
									.cancelable(true)
									.show();

							new RechargePinTask().execute(pin);

						}

					}
				});


			}
		});
		dialog.show();

	}

	/**
	 * Takes params[0] as the recipient account and params[1] as the amount. Any exception gives
	 * "Transaction Failed!", which reaches the toast.
	 */
	private class FundTransferTask extends AsyncTask<String, Void, String> {


		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			try {
				msg = requestTransfer(params[0], params[1]);

			} catch (Exception e) {
				e.printStackTrace();
				msg = "Transaction Failed!";
			}
			return msg;
		}

		/**
		 * Posts five form fields and prefixes the recipient with "OTP", so account "98765" is sent
		 * as "OTP98765". It returns the server's "message" whatever the code. A body that is not
		 * JSON, or that lacks "code" or "message", gives "Transaction Failed!". An IOException
		 * propagates to doInBackground, which maps it to the same text.
		 */
		public String requestTransfer(String toAccount, String amount) throws IOException {
			String msg = "";
			// The capacity of 2 is only an initial size; the list grows to hold all five entries.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			String to = "OTP" + toAccount;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(AppConfig.baseUrl + "subscriber/transferamount");
			nameValuePairs.add(new BasicNameValuePair("subscriberId", AppConfig.subscriberId));
			nameValuePairs.add(new BasicNameValuePair("subscriberPwd", AppConfig.subscriberPwd));
			nameValuePairs.add(new BasicNameValuePair("to", to));
			nameValuePairs.add(new BasicNameValuePair("userId", AppConfig.subscriberId));
			nameValuePairs.add(new BasicNameValuePair("amount", amount));
			// logs only the transfer fields, never the subscriber credentials
			if (AppConfig.debug)
				Log.e(" orbit fund transfer ", nameValuePairs.subList(2, nameValuePairs.size()).toString());

			// Url Encoding the POST parameters
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String resp = EntityUtils.toString(entity, "UTF-8");
			// Shuts down the connection manager once the body is read, since a new client is made
			// for each call.
			httpClient.getConnectionManager().shutdown();

			Log.e(" orbit fund transfer ", resp);
			JSONObject json;
			try {
				json = new JSONObject(resp);
				if (AppConfig.debug)
					Log.e(" orbit fund transfer ", json.toString());
				int errorCode = json.getInt("code");
				// Both branches take "message", so the code does not change the result. getInt
				// still throws if "code" is missing or not a number, which leads to the failure
				// text.
				if (errorCode == 200) {

					msg = json.getString("message");

				} else {
					msg = json.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg = "Transaction Failed!";

				Log.e("trendy fund transfer ", e.toString());
			}

			return msg;


		}


		/**
		 * Runs on the UI thread and needs progressDialog and dialog to be still set from the
		 * PROCEED press. It starts the balance refresh before toasting.
		 */
		protected void onPostExecute(String msg) {
			progressDialog.dismiss();
			dialog.dismiss();

			new BalanceTask().execute();

			Toast.makeText(MainActivity.appContext, msg, Toast.LENGTH_LONG).show();

        }
	}

	/**
	 * Fetches the balance off the UI thread, then writes it to the toolbar and then the dial pad's
	 * balance text. If a view is absent (the dial pad not yet opened), the exception is printed and
	 * ignored.
	 */
	private class BalanceTask extends AsyncTask<String, String, String> {
		protected String loadBalance(String... params) {

			String result = AppUtils.fetchBalance();
			if (AppConfig.debug)
				Log.e("local_balance response", "GetBalance---- || " + result);

			return result;

		}

		protected void showBalance(String result) {
			try {

				// The toolbar is written first, so it updates even when the dial pad view does not
				// exist.
				TextView toolbarBalance = (TextView) MainActivity.instance.findViewById(R.id.balance_toolbar);
				toolbarBalance.setText(result);

				TextView balanceLocalTextView = (TextView) AppConfig.currentView.findViewById(R.id.balanceTxt);
				balanceLocalTextView.setText(result);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			return loadBalance(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showBalance(result);

		}
	}

	/**
	 * Takes params[0] as the voucher pin. Exceptions are handled the same way as in
	 * FundTransferTask, and give "Recharge Failed!".
	 */
	private class RechargePinTask extends AsyncTask<String, Void, String> {


		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			try {
				msg = requestRecharge(params[0]);

			} catch (Exception e) {
				e.printStackTrace();
				msg = "Recharge Failed!";
			}
			return msg;
		}


		/**
		 * Toasts before starting the balance refresh; either way the toast appears before the new
		 * balance, because the fetch is asynchronous.
		 */
		protected void onPostExecute(String msg) {
			progressDialog.dismiss();
			dialog.dismiss();
			Toast.makeText(MainActivity.appContext, msg, Toast.LENGTH_LONG).show();
			new BalanceTask().execute();

        }

		/**
		 * Posts the subscriber id, password and pin to the rechargepin endpoint. It parses the
		 * reply as requestTransfer does: the "message" for any code, or "Recharge Failed!" when
		 * the JSON cannot be read.
		 */
		public String requestRecharge(String pin) throws IOException {
			String msg = "";
			// Initial capacity only; the list grows to hold all three entries.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(AppConfig.baseUrl + "subscriber/rechargepin");
			nameValuePairs.add(new BasicNameValuePair("subscriberId", AppConfig.subscriberId));
			nameValuePairs.add(new BasicNameValuePair("subscriberPwd", AppConfig.subscriberPwd));
			nameValuePairs.add(new BasicNameValuePair("pin", pin));
			// logs only the subscriber id, never the password or the voucher pin
			if (AppConfig.debug)
				Log.e(" orbit fund transfer ", nameValuePairs.subList(0, 1).toString());

			// Url Encoding the POST parameters
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String resp = EntityUtils.toString(entity, "UTF-8");
			// Releases the per-call client's connections once the body has been read.
			httpClient.getConnectionManager().shutdown();

			Log.e(" orbit fund transfer ", resp);
			JSONObject json;
			try {
				json = new JSONObject(resp);
				if (AppConfig.debug)
					Log.e(" orbit fund transfer ", json.toString());
				// As in requestTransfer, the code picks no different text, but a missing or
				// non-numeric "code" throws and gives the failure message.
				int errorCode = json.getInt("code");
				if (errorCode == 200) {

					msg = json.getString("message");

				} else {
					msg = json.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg = "Recharge Failed!";

				Log.e("trendy fund transfer ", e.toString());
			}

			return msg;


		}


	}

}
