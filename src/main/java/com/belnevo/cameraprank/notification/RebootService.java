/*
 * Service that logs its creation and each start request and hands bound clients a binder that
 * returns this instance. It does no work beyond logging.
 */
package com.belnevo.cameraprank.notification;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class RebootService extends Service{

    private final IBinder mBinder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        RebootService getService() {
            return RebootService.this;
        }

    }

    @Override
    public void onCreate() {
        Log.i("RebootService", "onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("RebootService", "Received start id " + startId + ": " + intent);
        // This method is called, when this service is started.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(service);
    }
}
