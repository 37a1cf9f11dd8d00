// Stand-in for the hybrid framework's QApplication: an Application that keeps its context for static lookups.
package com.lantalio.core.basectx.application;

import android.app.Application;
import android.content.Context;

public class QApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
