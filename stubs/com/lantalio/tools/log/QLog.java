// Stand-in for the hybrid framework's logger.
package com.lantalio.tools.log;

import android.util.Log;

public class QLog {
    public static void e(Throwable t) {
        Log.e("QLog", "error", t);
    }
}
