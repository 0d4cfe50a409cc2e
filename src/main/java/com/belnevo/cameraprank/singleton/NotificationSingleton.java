package com.belnevo.cameraprank.singleton;

import android.content.Context;
import android.util.Log;

import com.belnevo.cameraprank.notification.ScheduleClient;

import java.util.Calendar;

/**
 * A Thread can be started only once. The scheduleClient == null checks below allow start() only
 * once per instance.
 */
public class NotificationSingleton extends Thread{

	private ScheduleClient scheduleClient = null;
	private static NotificationSingleton instance;	
	private Calendar dayToSchedule;
	private Context context;
	
	private NotificationSingleton() {
		
	}
	
	public static NotificationSingleton getInstance(Context context) {
		if(instance == null && context != null) {
			instance = new NotificationSingleton();
			instance.context = context;
		}
		
		return instance;
	}
	
	public void createNotificationAfterReboot() {
		Log.i("BOOT", "Reboot Notification");
		if(scheduleClient == null) {	// Only if the scheduler is not running yet
			dayToSchedule = SettingsSingleton.getInstance(context).getNotificationTime();
			if(dayToSchedule != null) {
				// If notification time is lying in the past, set another date for it
				Calendar now = Calendar.getInstance();
				// A past time moves to 12 hours from now. For example, if it was saved for 08:00
				// yesterday and it is now 10:00, it becomes 22:00 today.
				if(now.after(dayToSchedule)) {
					dayToSchedule = Calendar.getInstance();
					dayToSchedule.add(Calendar.HOUR, 12);
				}
				scheduleClient = new ScheduleClient(context);
				scheduleClient.doBindService();
				
				start();
			}
		}
	}
	
	public void createNotification() {
		Log.i("BOOT", "Simple Notification");
		if(scheduleClient == null) {	// Only if the scheduler is not running yet
			scheduleClient = new ScheduleClient(context);
			scheduleClient.doBindService();
			dayToSchedule = Calendar.getInstance();
			// The default is two days ahead. It is saved so that createNotificationAfterReboot()
			// can restore it.
			dayToSchedule.add(Calendar.DATE, 2);
			SettingsSingleton.getInstance(context).setNotificationTime(dayToSchedule);
			
			start();
		}
	}
	
	/*
	 * Spawn a new thread for 'notification scheduling'
	 */
	@Override
	public void run() { 
		// Wait until the service is ready
		int tries = 0;
		while(!scheduleClient.isReady()) {
			tries++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {	}
			
			// The loop sleeps at most 7 times for 500 ms, about 3.5 s. If the bind has not
			// finished by then, nothing is scheduled.
			if (tries > 6) {
				break;
			}
		}		
		
		// Schedule the alarm once the service is connected
		if(scheduleClient.isReady()) {			
			// Seconds are zeroed so the alarm lands on the minute. Milliseconds are kept.
			dayToSchedule.set(Calendar.SECOND, 0);
			scheduleClient.setAlarmForNotification(dayToSchedule);	
		}
	}
	
}
