package com.belnevo.cameraprank.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnevo.cameraprank.singleton.NotificationSingleton;

// This broadcast receiver is fired when the android device is booted up
public class BootUpReceiver extends BroadcastReceiver{

    /**
     * Runs on the main thread for each broadcast, so it must return quickly.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationSingleton.getInstance(context.getApplicationContext()).createNotificationAfterReboot();
    }

}
