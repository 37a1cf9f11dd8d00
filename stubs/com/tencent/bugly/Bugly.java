// Stand-in for the Bugly crash-report service: keeps what it is given; nothing is uploaded.
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {
    public static String appId;
    public static CrashReport.UserStrategy strategy;

    public static void init(Context context, String id, boolean debug, CrashReport.UserStrategy userStrategy) {
        appId = id;
        strategy = userStrategy;
    }
}
