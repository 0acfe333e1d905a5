package com.prirara.zeo.utils;

import android.app.Activity;
import android.os.Build;

/**
 * This abstract class is used to let an activity show over the lock screen.
 */
public abstract class WindowFlagsHelper {

	/**
	 * Provides an appropriated hidden lock manager according to the android
	 * version.
	 * 
	 * @param activity
	 *            on which hidden lock should be applied
	 * @return window flags helper where flags has been applied
	 */
	public static WindowFlagsHelper create(Activity activity) {

		WindowFlagsHelper helper;
		if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.ECLAIR)) {
			helper = new ShowWhenLockedHelper();
		} else {
			helper = new KeyguardLockHelper();
		}

		helper.applyFlags(activity);

		return helper;
	}

	/**
	 * Apply flags.
	 * 
	 * @param activity
	 *            to which flags should be applied
	 */
	public abstract void applyFlags(Activity activity);
}
