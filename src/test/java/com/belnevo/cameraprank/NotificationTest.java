/*
 * Checks the reminder path: launching CameraActivity, or a boot broadcast, must leave an RTC alarm
 * whose PendingIntent starts NotifyService, and running NotifyService with that alarm's intent
 * must post a notification that opens CameraActivity. The shared reminder helper waits for the
 * alarm, then checks its type, its target and its distance from now.
 */
package com.belnevo.cameraprank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belnevo.cameraprank.notification.NotifyService;
import com.belnevo.cameraprank.singleton.SettingsSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Context app;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Host.device(false);
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** Waits for the reminder alarm and checks it starts NotifyService at about hours from now. */
    private ScheduledAlarm reminder(int hours) throws Exception {
        // Polls for up to 5000 ms because the alarm may be set after the launch returns; peek only
        // looks, so the wait leaves the alarm in place for the get that follows.
        Host.await(5000, () -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // Distance from now in milliseconds, read right after the alarm is found, so only a few
        // milliseconds separate scheduling from this reading.
        long ahead = alarm.triggerAtTime - Calendar.getInstance().getTimeInMillis();
        // Compared in whole minutes with a delta of 1 to absorb that gap: for 48 hours, 2880 is
        // expected and a truncated reading of 2879 to 2881 minutes passes.
        assertEquals(TimeUnit.HOURS.toMinutes(hours), TimeUnit.MILLISECONDS.toMinutes(ahead), 1);
        ShadowPendingIntent operation = shadowOf(alarm.operation);
        assertTrue(operation.isServiceIntent());
        assertEquals(NotifyService.class.getName(), operation.getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    @Test
    public void launchSchedulesReminderThatPostsNotificationOpeningTheApp() throws Exception {
        Host.launch(CameraActivity.class, null);
        ScheduledAlarm alarm = reminder(48);
        // Integer division by 60000 compares both times to the minute, so the stored reminder time
        // and the alarm's trigger must fall in the same minute.
        assertEquals(SettingsSingleton.getInstance(app).getNotificationTime().getTimeInMillis() / 60000,
                alarm.triggerAtTime / 60000);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A bare intent naming NotifyService must post nothing; only the intent saved in the
        // alarm's PendingIntent, started next, is expected to produce a notification.
        Robolectric.buildService(NotifyService.class, new Intent(app, NotifyService.class)).create().startCommand(0, 1);
        assertEquals(0, shadowOf(notifications).size());
        Robolectric.buildService(NotifyService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 2);
        // Looks the notification up by the id the service posts it under.
        Notification notification = shadowOf(notifications).getNotification(334362);
        assertEquals(app.getString(R.string.notification_title), shadowOf(notification).getContentTitle().toString());
        // flags can hold several bits, so auto-cancel is tested with a mask.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The content intent is the saved intent inside the notification's PendingIntent, and it
        // must name CameraActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CameraActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void bootWithPastReminderReschedulesTwelveHoursFromNow() throws Exception {
        // A reminder time one day in the past is stored before the boot broadcast is sent.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        SettingsSingleton.getInstance(app).setNotificationTime(yesterday);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // After boot, the past reminder must lead to a new alarm about 12 hours from now; the
        // alarm the helper returns is not needed here.
        reminder(12);
    }
}
