package com.melvetro.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

/**
 * Started by the splash: while it runs, the lines kept by LogManager go to app.log in the files
 * dir.
 */
public class LogService extends Service {
    public static final String LOG_FILE = "app.log";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogManager.writeTo(new File(getFilesDir(), LOG_FILE));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogManager.writeTo(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
