/*
 * Posts a single notification that opens CameraActivity, but only when the service is started with
 * an intent whose INTENT_NOTIFY extra is true. onCreate caches the NotificationManager before any
 * start command arrives. onStartCommand then checks the flag and calls showNotification. Bound
 * clients get this same instance through ServiceBinder.
 */
package com.belnevo.cameraprank.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.belnevo.cameraprank.CameraActivity;
import com.belnevo.cameraprank.R;

public class NotifyService extends Service {

    public static final String INTENT_NOTIFY = "com.belnevo.cameraprank.INTENT_NOTIFY";
    /**
     * This fixed id means each new post replaces the previous notification instead of adding
     * another.
     */
    private static final int NOTIFICATION = 334362;
    private NotificationManager mNM;
    private final IBinder mBinder = new ServiceBinder();

	/*
	 * Implementation of the Service
	 */

    @Override
    public void onCreate() {
        Log.i("NotifyService", "onCreate()");
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("NotifyService", "Received start id " + startId + ": " + intent);
        // This method is called, when this service is started.
        // Check if it should notify
        if(intent.getBooleanExtra(INTENT_NOTIFY, false)) {
            showNotification();
        }
        // If the process is killed, the system does not recreate the service to redeliver this
        // intent.
        return START_NOT_STICKY;
    }

    /**
     * Works only for in-process clients, since it hands back the service object itself.
     */
    public class ServiceBinder extends Binder {
        NotifyService getService() {
            return NotifyService.this;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void showNotification() {
        Intent intent = new Intent(this, CameraActivity.class);
        // Tapping the notification launches CameraActivity, and auto-cancel then removes it from
        // the shade.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getText(R.string.notification_title))
                .setContentText(getText(R.string.notification_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        mNM.notify(NOTIFICATION, notification);
    }
}
