package com.galsatix.smartpark.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Custom push service process for Getui; the push work itself is done by the SDK. */
public class GTPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
