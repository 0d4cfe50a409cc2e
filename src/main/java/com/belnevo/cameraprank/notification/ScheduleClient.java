/*
 * Binds RebootService with BIND_AUTO_CREATE and keeps the bound instance while the connection
 * lasts. The instance arrives later in onServiceConnected, so callers call doBindService() and
 * wait for isReady() before setAlarmForNotification().
 */
package com.belnevo.cameraprank.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Binds RebootService and sets the reminder alarm through it once the connection is up.
 */
public class ScheduleClient {

    private final Context context;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect.
     */
    private RebootService boundService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            boundService = ((RebootService.ServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            boundService = null;
        }
    };

    public ScheduleClient(Context context) {
        this.context = context;
    }

    public void doBindService() {
        context.bindService(new Intent(context, RebootService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public boolean isReady() {
        return boundService != null;
    }

    public void setAlarmForNotification(Calendar date) {
        // Runs AlarmTask on the calling thread with whatever boundService holds at that moment.
        new AlarmTask(boundService, date).run();
    }
}
