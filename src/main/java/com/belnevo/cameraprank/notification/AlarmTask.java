/*
 * Schedules a one-shot wall-clock alarm that starts NotifyService with its notify flag set at a
 * given Calendar time. The constructor fetches the AlarmManager once, and run() builds the intents
 * and registers the alarm.
 */
package com.belnevo.cameraprank.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmTask implements Runnable{

    // The android system alarm manager
    private final AlarmManager am;
    // Your context to retrieve the alarm manager from
    private final Context context;
    private final Calendar date;

    public AlarmTask(Context context, Calendar date) {
        this.context = context;
        this.am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        this.date = date;
    }

    @Override
    public void run() {
        Intent intent = new Intent(context, NotifyService.class);
        intent.putExtra(NotifyService.INTENT_NOTIFY, true);
        // Request code 0 with no flags means a later run for the same intent reuses the existing
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        PendingIntent broadcastPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(broadcastPendingIntent);
        // RTC takes wall-clock milliseconds and does not wake a sleeping device.
        am.set(AlarmManager.RTC, date.getTimeInMillis(), pendingIntent);
    }

}
