/*
 * Starts and stops ProximityService through explicit intents, and takes a service out of the
 * foreground, removing its notification.
 */
package com.prirara.zeo.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class ProximityServiceController {
	public static void stopForegroundService(Service service) {
		service.stopForeground(true);
	}

	public static void startProximityService(Context context) {
		Intent intent = new Intent(context, ProximityService.class);
		context.startService(intent);
	}

	public static void stopProximityService(Context context) {
		Intent intent = new Intent(context, ProximityService.class);
		context.stopService(intent);
	}
}
