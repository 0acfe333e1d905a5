/*
 * Fetches the account balance over HTTP and shows it in the main screen's toolbar, looks up
 * contact names, draws letter tiles and reads saved theme colors. refreshBalance runs fetchBalance
 * on an AsyncTask so the network post happens off the UI thread, then writes the result into a
 * view of MainActivity.instance. Several methods read MainActivity.appContext, so that must be set
 * before they are called.
 */
package com.prirara.zeo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import com.zella.dialer.app.R;
import com.prirara.zeo.ui.MainActivity;
import com.prirara.zeo.ui.generic.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AppUtils {

	/**
	 * Blocks on a network post, so call it off the UI thread as BalanceTask does. Returns "$:"
	 * when any step throws or the decoded reply is too long, otherwise "$" plus the reply, also
	 * stored in Constants.lastBalance.
	 */
	public static String fetchBalance() {

		Log.e("local_balance response", "local_balance----"
				+ "  " + " | helper | ");

		String balance = "$:";
		prefs =  MainActivity.appContext.getSharedPreferences(
				"user_acc_pref", Context.MODE_PRIVATE);
	
// Missing keys read as empty strings; a blank URL fails inside the try and leaves the default.
String url = prefs.getString("PREF_BALANCE_URL", "").trim();
		String opCode = prefs.getString("PREF_OPCODE", "").trim();
		
		String userid = prefs.getString("PREF_USER_NAME", "").trim();
		String password = prefs.getString("PREF_USER_PASSWORD", "").trim();

		try {
			// key pattern {code:<opcode>,pin:'<user name>',password:'<password>'}

			final String key = "{code:" + opCode + ",pin:'" + userid+"',password:'"+password+"'}";
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
if(AppConfig.debug)
Log.e("local_balance response", "local_balance----" + url
	    +" | "); 

			// The whole key text is Base64-encoded and sent as the single form field "key".
			postParams.add(new BasicNameValuePair("key", Base64.encodeToString(key.getBytes(), Base64.DEFAULT)));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					postParams);

			httpPost.setEntity(entity);

			HttpResponse response = httpClient.execute(httpPost);

			HttpEntity resEntity = response.getEntity();
String reply = EntityUtils.toString(resEntity);

			
if(AppConfig.debug)
Log.e("local_balance response", "local_balance----"
		+ url+" | "+reply); 


			// The reply is Base64 too and is decoded before the length check, so a body that is
			// not valid Base64 throws and keeps the default.
			reply = new String(Base64.decode(reply, Base64.DEFAULT));
			// Example: a decoded reply of "12.50" gives "$12.50"; an 11-character reply is
			// ignored.
			if(reply.length() <= 10)
			{balance = "$" + reply;
			Constants.lastBalance= "$" + reply;}

		} catch (Exception e) {
			if(AppConfig.debug)
			android.util.Log.e("Error", "local_balance" + e.toString());
		}

		return balance;
	}
	
	static SharedPreferences prefs;

	/**
	 * Takes the display name of the first PhoneLookup match. Returns null when the query gives no
	 * cursor, and "Unknown" when it has no rows.
	 */
	public static String lookupContactName(Context context, String number) {
		String name = null;
		Cursor contactLookup = context.getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(number)),
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (contactLookup != null) {
			if (contactLookup.moveToFirst()) {
				int nameIdx = contactLookup
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				name = contactLookup.getString(nameIdx);
			}
			if (contactLookup != null && !contactLookup.isClosed()) {
				contactLookup.close();
			}

			if (name == null) {
				name = "Unknown";
			}
			if(AppConfig.debug)
				Log.e("Contact name is ^^",name);
		}
		return name;
	}

	public static Bitmap getLetterTileBitmap(Context context,
			String contactName) {
		// The color key is a random digit as text, such as "3.0", so the tile color is not tied to
		// the name.
		return new LetterTileDrawer(context).drawLetterTile(contactName, "" + Math.floor(Math.random() * 10),
				context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size),
				context
						.getResources()
						.getDimensionPixelSize(R.dimen.letter_tile_size));
	}
	
			private static final AtomicInteger counter = new AtomicInteger(1);

			/**
			 * Each call starts its own task; overlapping calls each post and each update the
			 * toolbar.
			 */
			public static void refreshBalance() {
				new BalanceTask().execute();

			}

			private static class BalanceTask extends AsyncTask<String, Integer, String> {

				@Override
				protected String doInBackground(String[] params) {

					return loadBalance(params);

				}

				@Override
				protected void onPostExecute(String balanceStr) {
					showBalance(balanceStr);
				}

				protected String loadBalance(String[] params) {
					return fetchBalance();

				}

				protected void showBalance(String balanceStr) {
					// A failure here, such as a null MainActivity.instance, is only printed and
					// the toolbar keeps its old text.
					try {
						((TextView) MainActivity.instance.findViewById(R.id.balance_toolbar)).setText(balanceStr);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			/**
			 * Falls back to the actionbar_color resource when no color is saved.
			 */
			public static int getToolbarColor(){
				return PreferenceManager.getDefaultSharedPreferences(MainActivity.appContext).getInt(AppConfig.toolbarColorPref,
						MainActivity.appContext.getResources()
								.getColor(R.color.actionbar_color));
			}

			public static int getNavigationHeaderColor(){
				return PreferenceManager.getDefaultSharedPreferences(MainActivity.appContext).getInt(AppConfig.navigationHeaderColorPref,
						MainActivity.appContext.getResources()
								.getColor(R.color.navigation_menu_header_color));
			}	
}
