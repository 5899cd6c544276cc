/*
 * Static logging switch: messages reach the Android log under tag "report" only while enabled is
 * true, which AbstractReporter.init sets from ReportConfig.debug.
 */
package com.baidu.reportlib.core;

import android.util.Log;

/**
 * Logger print.
 *
 */
public final class Logger {

    public static boolean enabled = false;

    private static final String TAG = "report";

    public static void logDebug(String msg, Object... args) {
        // String.format runs before the enabled check, so its cost is paid even when logging is
        // off.
        logAt(Log.DEBUG, String.format(msg, args));
    }

    public static void logWarn(String msg, Object... args) {
        logAt(Log.WARN, String.format(msg, args));
    }

    public static void logAt(int level, String msg) {
        if (enabled) {
            // Levels other than VERBOSE, DEBUG, INFO, WARN and ERROR match no case and are
            // dropped.
            switch (level) {
                case Log.VERBOSE:
                    Log.v(TAG, msg);
                    break;
                case Log.DEBUG:
                    Log.d(TAG, msg);
                    break;
                case Log.INFO:
                    Log.i(TAG, msg);
                    break;
                case Log.WARN:
                    Log.w(TAG, msg);
                    break;
                case Log.ERROR:
                    Log.e(TAG, msg);
                    break;
            }
        }
    }
}
