/*
 * Wraps android.util.Log: each call logs to Logcat at its level. When save is true, it also hands
 * LogManager one line built as level letter, slash, tag, colon and message; d("T", "x", true)
 * gives "D/T: x".
 */
package com.melvetro.log;

import android.util.Log;

/**
 * Logs to Logcat; lines logged with save = true are also kept by LogManager for the log file.
 */
public class CLog {
    private static final String TAG = "CLog";

    public static void d(String tag, String msg) {
        d(tag, msg, false);
    }

    public static void d(String msg, boolean save) {
        d(TAG, msg, save);
    }

    public static void d(String tag, String msg, boolean save) {
        Log.d(tag, msg);
        keep("D", tag, msg, save);
    }

    public static void i(String tag, String msg, boolean save) {
        Log.i(tag, msg);
        keep("I", tag, msg, save);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, false);
    }

    public static void e(String tag, String msg, boolean save) {
        Log.e(tag, msg);
        keep("E", tag, msg, save);
    }

    /**
     * The two-argument overloads pass save = false, so only explicit save = true calls reach
     * LogManager.
     */
    private static void keep(String level, String tag, String msg, boolean save) {
        if (save) {
            LogManager.add(level + "/" + tag + ": " + msg);
        }
    }
}
