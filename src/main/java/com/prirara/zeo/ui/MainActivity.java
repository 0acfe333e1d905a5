/*
 * Keeps the main screen in step with the SIP service. Once the service is bound, it is started and
 * configured from stored account values. Later status broadcasts become display text for the
 * status listener and, for registration codes, for the shared AppConfig.sipStatus. Error codes go
 * through handleSipError, which may end the session and reopen StartActivity. Shared state lives
 * in AppConfig and in the statics here, so onCreate must run first: it binds the service,
 * registers the receiver and sets instance and appContext, which logout and handleSipError depend
 * on.
 */
package com.prirara.zeo.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zella.dialer.app.R;
import com.prirara.zeo.logging.Logger;
import com.prirara.zeo.logging.LoggerFactory;
import com.prirara.zeo.calllog.CallLogDao;
import com.prirara.zeo.media.AudioRouter;
import com.prirara.zeo.service.SipService;
import com.prirara.zeo.service.SipServiceInterface;
import com.prirara.zeo.ui.callhistory.DialpadFragment;
import com.prirara.zeo.ui.listeners.StatusListener;
import com.prirara.zeo.ui.generic.BaseActivity;
import com.prirara.zeo.ui.generic.CustomViewPager;
import com.prirara.zeo.ui.generic.PagerSlidingTabStrip;
import com.prirara.zeo.ui.generic.AppConfig;
import com.prirara.zeo.ui.history.MainPagerAdapter;
import com.prirara.zeo.utils.AppUtils;
import com.prirara.zeo.utils.MiscUtils;
import com.prirara.zeo.utils.Constants;

/**
 * Main screen after login. It binds SipService, shows SIP status from broadcasts on
 * "com.prirara.ua.homereceiver", and hosts the tab pager. The public statics are filled in
 * onCreate and read from other classes.
 */
public class MainActivity extends BaseActivity {
	Logger logger = LoggerFactory.getLogger(MainActivity.class);

	boolean paused = false;
	public static boolean isRunning = false;
	/**
	 * Set to this activity in onCreate. logout finishes and relaunches through it, and
	 * NotificationReceiverActivity checks it for null to pick the screen to return to.
	 */
	public static MainActivity instance = null;
	boolean loggedIn = false;
	/**
	 * Both texts are read from the stored account preferences in onCreate and are null when
	 * nothing is stored.
	 */
	public static String headerData = null;
	public static String footerData = null;
	public static CustomViewPager viewPager;
	public static PagerSlidingTabStrip tabStrip;
	/**
	 * Application context set in onCreate; handleSipError shows its toast with it.
	 */
	public static Context appContext;
	public static String currentUser = null;
	public static ImageView profileImage;
	/**
	 * Receives every status text and every dial pad key press; it is a DialpadFragment instance
	 * made together with this activity.
	 */
	StatusListener statusListener = new DialpadFragment();
	SharedPreferences prefs = null;
	MainPagerAdapter pagerAdapter;
	CallLogDao helper;

	private final BroadcastReceiver signalReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// runOnUiThread runs the block at once when already on the main thread, which is where
			// a receiver registered without a handler is called, and posts it otherwise.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A missing status reads as -1, which matches no case below, so such a
					// broadcast changes no status.
					int sipStatusCode = intent.getIntExtra("sig_status", -1);
					String sipStatusMsg = intent.getStringExtra("sig_reason");
					int signal_type = intent.getIntExtra("Signal_type", -1);
					if (AppConfig.debug)
						Log.e("main BroadcastReceiver", sipStatusMsg + "------->" + sipStatusCode + "--------->" + signal_type);
					// callStatusSignal first shows the raw reason, then overwrites it with fixed text
					// for 520 to 522. Only 520 goes through handleSipError, and 3015 only clears
					// the error flag. AppConfig.sipStatus is not touched on this path.
					if (signal_type == Constants.callStatusSignal) {
						statusListener.onStatusChanged(sipStatusMsg);
						switch (sipStatusCode) {
							case 520:
								statusListener.onStatusChanged("Expired");
								handleSipError(520, "Signal Expired");
								break;
							case 521:
								statusListener.onStatusChanged("Server Reset");
								break;
							case 522:
								statusListener.onStatusChanged("Limit Exceed");
								break;
							case 3015:
								AppConfig.sipErrorActive = false;

								break;
						}


					} else if (signal_type == Constants.registrationSignal) {
						// Registration codes also update AppConfig.sipStatus, which refreshTheme
						// shows again on resume. Codes 520, 522, 3011, 3020 and 3021 go through
						// handleSipError, while 521 and 3012 only change the text and leave the
						// error flag as it was.
						switch (sipStatusCode) {
							case 520:
								statusListener.onStatusChanged("Expired");
								AppConfig.sipStatus = "Expired";

								handleSipError(520, "Signal Expired");

								break;
							case 521:
								statusListener.onStatusChanged("Server Reset");
								AppConfig.sipStatus = "Server Reset";
								break;
							case 522:
								statusListener.onStatusChanged("Limit Exceed");
								AppConfig.sipStatus = "Limit Exceed";
								handleSipError(522, "Limit Exceed");

								break;
							// 3010 is the only registration code here that clears the error flag.
							case 3010:
								AppConfig.sipErrorActive = false;
								statusListener.onStatusChanged("Connected");
								AppConfig.sipStatus = "Connected";


								break;
							case 3011:
								statusListener.onStatusChanged("Forbidden");
								AppConfig.sipStatus = "Forbidden";
								handleSipError(3011, "Forbidden");

								break;
							case 3012:
								statusListener.onStatusChanged("Timeout");
								AppConfig.sipStatus = "Timeout";
								break;
							case 3020:
								statusListener.onStatusChanged("Server Error");
								AppConfig.sipStatus = "Server Error";
								handleSipError(3020, "Server Error");

								break;
							case 3021:
								statusListener.onStatusChanged("Unknown Error");
								AppConfig.sipStatus = "Unknown Error";
								handleSipError(3021, "Unknown Error");

								break;
						}
					}
				}
			});
		}
	};

	/**
	 * Always records the error flag and message. The toast and status text appear only when the
	 * service reports no active call, and code 520 also logs out. A RemoteException is
	 * ignored.
	 */
	private void handleSipError(int code, String message) {
		AppConfig.sipErrorActive = true;
		AppConfig.sipErrorMessage = message;
		try {

			if (!AppConfig.sipService.isCallActive()) {
				Toast.makeText(appContext, AppConfig.sipErrorMessage, Toast.LENGTH_LONG).show();
				statusListener.onStatusChanged(AppConfig.sipErrorMessage);
				if (code == 520) {
					logout();
				}
			}
		} catch (RemoteException e) {

		}

	}

	/**
	 * Set once the connection callback has run, and cleared on disconnect or in onDestroy.
	 * onShutdown and onUnRegisterClick skip their remote calls while it is false.
	 */
	boolean serviceBound = false;
	/**
	 * start runs before checkCallStatus, and both run before the account is configured. Each stored value
	 * falls back to its default when absent. serviceBound becomes true even if a remote call
	 * throws.
	 */
	ServiceConnection sipConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			logger.info("Sip service for home activity connected");
			// The binder is wrapped once and shared through AppConfig.sipService, which the other
			// screens and handlers call.
			AppConfig.sipService = SipServiceInterface.Stub.asInterface(service);
			try {
				AppConfig.sipService.start();
				AppConfig.sipService.checkCallStatus();
				SharedPreferences accountPrefs = getSharedPreferences("user_acc_pref", MODE_PRIVATE);
				String accountUsername = accountPrefs.getString("PREF_USER_NAME",
						"testacc");
				String accountPassword = accountPrefs.getString("PREF_USER_PASSWORD",
						"password@1");
				String opcode = accountPrefs.getString("PREF_OPCODE", "201786");
				String outboundHost = accountPrefs.getString("PREF_OUTBOUND_HOST", "203.0.113.11");
				String sipHost = accountPrefs.getString("PREF_SIP_HOST", "203.0.113.11");
				// The opcode is kept in AppConfig even when configureAccount below throws.
				AppConfig.opcode = opcode;
				if (AppConfig.debug)
					Log.e("sip fetch ", "- register / mainactivity --> " + accountUsername + " | " + "****" + " | " + outboundHost + " | " + sipHost + " | " + opcode);
				AppConfig.sipService.configureAccount(accountUsername,
						accountPassword, opcode, outboundHost, sipHost);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			logger.info("Sip service for home activity disconnected");
			// Cleared so that callers testing for null, such as onBackPressed, treat the service
			// as gone.
			AppConfig.sipService = null;
			serviceBound = false;
		}
	};
	private CharSequence title;
	private CharSequence originalTitle;
	private Toolbar toolbar;
	Intent serviceIntent;




	/**
	 * Runtime permissions exist from API 23, so older versions rely on the install-time grant. The
	 * request is made only while the permission is not granted, with request code 1.
	 */
	private void requestAudioPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},1);
			}
		}
	}

	public void showExitDialog() {
		new AlertDialog.Builder(this).setTitle("Exit")
				.setMessage("Do you want to Exit ?")
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Unregisters first, which is a no-op while unbound, then restores the
						// audio state saved in onCreate and ends the whole process rather than
						// only this screen.
						onUnRegisterClick(null);
						AudioRouter.restoreState();
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());


					}
				}).create().show();

	}

	public void setUserLoggedIn() {
		// Marks the account as logged in each time this screen is created.
		SharedPreferences.Editor ed = getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();
		ed.putBoolean(Constants.alreadyLoggedPref, true);
		ed.commit();
		ed.apply();
	}

	public void logout() {
		// Stores auto-login as off, then finishes the static instance and starts StartActivity
		// through it, so instance must already be set.
		SharedPreferences.Editor ed = getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();
		ed.putBoolean(Constants.autoLoginPref, false);
		ed.commit();
		ed.apply();
		MainActivity.instance.finish();
		MainActivity.instance.startActivity(new Intent(MainActivity.instance, StartActivity.class));

	}



	public void applyHeaderColor() {
		// The header may be absent from the current layout, so a null lookup is skipped.
		RelativeLayout header = (RelativeLayout) this.findViewById(R.id.menu_header);
		if (header != null) {
			header.setBackgroundColor(AppUtils.getNavigationHeaderColor());
		}
	}

	public void refreshTheme() {
		// Shows the last stored status again, because broadcasts that arrive while paused still
		// update AppConfig.sipStatus. toolbar and tabStrip must already be set, so this is valid
		// only after onCreate.
		statusListener.onStatusChanged(AppConfig.sipStatus);
		applyHeaderColor();
		toolbar.setBackgroundColor(AppUtils.getToolbarColor());
		tabStrip.setBackgroundColor(AppUtils.getToolbarColor());
	}

	/**
	 * Back shows the exit dialog only while no call is active, or while no service is bound. super
	 * is never called, so otherwise the press does nothing.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (AppConfig.sipService == null || !AppConfig.sipService.isCallActive()) {
				showExitDialog();
			}
		} catch (RemoteException e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}


	/**
	 * Called when the activity is first created.
	 */

	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The permission request does not wait for an answer; the rest of setup runs at once.
		requestAudioPermission();
		setContentView(R.layout.activity_main);
		serviceIntent = new Intent(this, SipService.class);
		// BIND_AUTO_CREATE creates the service if needed. onServiceConnected arrives later on the
		// main thread, after this method has returned and the statics below are set.
		this.bindService(serviceIntent, sipConnection, Context.BIND_AUTO_CREATE);
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps the receiver closed to other apps.
		// Older versions take only senders holding the app's own signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(this.signalReceiver, new IntentFilter("com.prirara.ua.homereceiver"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(this.signalReceiver, new IntentFilter("com.prirara.ua.homereceiver"), Constants.signalPermission, null);
		}
		if (AppConfig.debug)
			Log.e("***********", "mainactivity started   - Mic =" + MiscUtils.isMicAvailable());
		setUserLoggedIn();
		instance = this;
		appContext = getApplicationContext();
		AppUtils.refreshBalance();
		helper = new CallLogDao(this);
		SharedPreferences accountPrefs = getSharedPreferences("user_acc_pref",
				MODE_PRIVATE);
		headerData = accountPrefs.getString("PREF_HEADER_DATA", null);
		footerData = accountPrefs.getString("PREF_FOOTER_DATA", null);
		// These are null when not stored, unlike the fallbacks used in onServiceConnected.
		AppConfig.subscriberId = accountPrefs.getString("PREF_USER_NAME", null);
		AppConfig.subscriberPwd = accountPrefs.getString("PREF_USER_PASSWORD", null);

		// Saves the audio state that the exit dialog restores before the process ends.
		AudioRouter.saveState();
		AppConfig.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		// title and originalTitle both start as the activity title; setTitle below changes only
		// title.
		title = originalTitle = getTitle();
		profileImage = (ImageView) findViewById(R.id.gmail_ProfileImage);

		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());


		viewPager.setAdapter(pagerAdapter);
		// Keeps this many pages on each side of the current one alive, so their fragments are not
		// rebuilt while swiping.
		viewPager.setOffscreenPageLimit(AppConfig.offscreenPageLimit);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setViewPager(viewPager);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Unbinds and unregisters the receiver whether or not the service is connected. Any exception
	 * here is dropped so super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			// unbindService throws when the connection is not bound, and the catch absorbs it. In
			// that case unregisterReceiver and the flag reset are skipped as well.
			unbindService(sipConnection);
			unregisterReceiver(this.signalReceiver);
			serviceBound = false;
		} catch (Exception e) {


		}
		super.onDestroy();

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so status and colors are set before the screen is back in
		// front.
		refreshTheme();
		super.onResume();
	}



	/**
	 * shutdown is called only while bound. stopService and finish run even if the remote call
	 * throws.
	 */
	public void onShutdown(View view) {
		try {
			if (serviceBound) {
				AppConfig.sipService.shutdown();
			}
			stopService(serviceIntent);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		finish();
	}



	/**
	 * view is not used, so the exit dialog can call this with null.
	 */
	public void onUnRegisterClick(View view) {
		try {
			if (serviceBound) {

				AppConfig.sipService.unregister();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The dial pad's keys call this from their layout; the dial pad sheet handles them.
	 */
	public void numberOnClick(View view) {
		statusListener.numberOnClick(view);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Only stores the title; super.setTitle is not called, so the framework's title handling
		// is not reached.
		this.title = title;
	}
}
