/*
 * Does all of its work in onCreate, before super.onCreate, and sets no layout. The hang-up goes
 * through the shared AppConfig.sipService. The screen to open afterwards depends on whether
 * MainActivity.instance is set.
 */
package com.prirara.zeo.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import com.prirara.zeo.logging.Logger;
import com.prirara.zeo.logging.LoggerFactory;
import com.prirara.zeo.ui.generic.AppConfig;

/**
 * Opened from the in-call notification. It clears the notification, hangs up the call,
 * closes the call screen and returns to the app.
 */
public class NotificationReceiverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger logger = LoggerFactory.getLogger(NotificationReceiverActivity.class);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The tag and id must match the ones used when the in-call notification was posted, or
        // nothing is cleared.
        notificationManager.cancel("InCallNotification", 1);

        try {
            // A null service throws here and lands in the generic catch. Every failure is only
            // logged, and the steps below still run.
            AppConfig.sipService.hangUp();
            Toast.makeText(getApplicationContext(), "Call Ended", Toast.LENGTH_SHORT).show();

        } catch (RemoteException e) {
            logger.exception(e);
        } catch (Exception e) {
            logger.exception(e);
        }


        if (CallLandingActivity.instance != null) {
            CallLandingActivity.instance.finish();
        }

        // instance is set in MainActivity.onCreate. When it is set, the main screen is opened;
        // otherwise the app starts over from StartActivity.
        if (MainActivity.instance != null) {
            Intent launchIntentMain = new Intent(this, MainActivity.class);
            startActivity(launchIntentMain);
        } else {
            Intent launchIntent = new Intent(this, StartActivity.class);
            startActivity(launchIntent);
        }

        super.onCreate(savedInstanceState);
    }
}
