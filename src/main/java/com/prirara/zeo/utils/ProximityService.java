/*
 * Runs as a started, unbound service that puts itself in the foreground with a low-importance
 * ongoing "Call in progress" notification each time a start command arrives. On Android O and
 * later it first creates the notification channel that the notification needs. On destroy it
 * passes itself to ProximityServiceController before running the base service's cleanup.
 */
package com.prirara.zeo.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zella.dialer.app.R;

/**
 * Keeps the app in the foreground, with an ongoing notification, while a call lasts.
 */
public class ProximityService extends Service {

    /**
     * Both constants are package-visible so that other classes in this package can refer to the
     * same notification and channel.
     */
    static final int NOTIFICATION_ID = 2;
    static final String CHANNEL = "call";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Channels exist only from API 26 onwards. Creating a channel whose ID already exists does
        // not add a second channel, so repeated start commands are harmless here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Call", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_call)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Call in progress")
                .setOngoing(true)
                .build();
        // Uses the fixed ID 2, so each later start command replaces the same notification rather
        // than adding another.
        startForeground(NOTIFICATION_ID, notification);
        // If the system kills the process, the service is not recreated, so no ongoing
        // notification outlives a call.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ProximityServiceController.stopForegroundService(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes any attempt to bind to the service fail; it is driven only by start
        // and stop.
        return null;
    }
}
