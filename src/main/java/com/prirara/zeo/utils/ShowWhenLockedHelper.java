package com.prirara.zeo.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * This class is used to get lock filter from API level 5 onwards.
 */
public class ShowWhenLockedHelper extends WindowFlagsHelper {


	@Override
	public void applyFlags(Activity activity) {
		activity.getWindow().setFlags(
		        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, 
		        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

}
