package com.prirara.zeo.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

/**
 * This class is used to get lock filter for older version of android.
 */
public class KeyguardLockHelper extends WindowFlagsHelper {

	private Context context;
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;

	private boolean lockDisabled = false;

	@Override
	public void applyFlags(Activity activity) {
		context = activity;
		keyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager
				.newKeyguardLock("com.csipsimple.inCallKeyguard");
	}

}
