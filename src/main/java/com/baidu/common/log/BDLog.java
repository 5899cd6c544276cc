/*
 * Static wrapper over android.util.Log that prefixes every tag with "SILOG_" and filters by a
 * global minimum level and an on/off switch. Each method family (v, d, i, w, e, f) maps to one Log
 * call, with f going to Log.wtf. A family logs only when sLevel is at or below its own level
 * constant and the switch is on. The varargs overloads run String.format only when arguments are
 * present, so a message holding a literal percent sign is printed unchanged when passed without
 * args. The settings are static and apply to every caller in the process from the next call on.
 */
package com.baidu.common.log;

import android.util.Log;

public final class BDLog {
    /**
     * Levels are ordered: setLogLevel(LEVEL_WARNING), which is 3, lets w, e and f through and
     * drops v, d and i.
     */
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG   = 1;
    public static final int LEVEL_INFO    = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR   = 4;
    public static final int LEVEL_FATAL   = 5;

    /**
     * Checked after the level test; false silences every level.
     */
    private static       boolean sEnable = true;
    /**
     * Prepended to each tag, so the tag "ZipExtractor" appears as "SILOG_ZipExtractor".
     */
    private static final String  PREFIX  = "SILOG_";

    private BDLog() {
    }

    /**
     * Starts at verbose, so everything is logged until setLogLevel raises the threshold.
     */
    private static int sLevel = LEVEL_VERBOSE;

    /**
     * Any int is accepted. A value above LEVEL_FATAL, such as 6, suppresses all output, and a
     * negative value behaves like verbose.
     */
    public static void setLogLevel(int logLevel) {
        sLevel = logLevel;
    }

    private static boolean isLogEnable() {
        return sEnable;
    }

    public static void setLogEnable(boolean enable) {
        sEnable = enable;
    }

    public static void v(String tag, String msg) {
        if (sLevel <= LEVEL_VERBOSE && isLogEnable()) {
            Log.v(PREFIX + tag, msg);
        }
    }

    /**
     * The Throwable is handed to Log, which appends its stack trace.
     */
    public static void v(String tag, String msg, Throwable thr) {
        if (sLevel <= LEVEL_VERBOSE && isLogEnable()) {
            Log.v(PREFIX + tag, msg, thr);
        }
    }

    /**
     * A call whose third argument is a Throwable resolves to the Throwable overload, not to this
     * varargs one.
     */
    public static void v(String tag, String msg, Object... args) {
        if (sLevel <= LEVEL_VERBOSE && isLogEnable()) {
            // With args, msg is a format string: ("%d files", 3) logs "3 files".
            String formattedMsg = args.length > 0 ? String.format(msg, args) : msg;
            Log.v(PREFIX + tag, formattedMsg);
        }
    }

    /**
     * Same pattern as v, with LEVEL_DEBUG as the threshold; the i, w and e families below follow
     * it with their own constants.
     */
    public static void d(String tag, String msg) {
        if (sLevel <= LEVEL_DEBUG && isLogEnable()) {
            Log.d(PREFIX + tag, msg);
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (sLevel <= LEVEL_DEBUG && isLogEnable()) {
            String formattedMsg = args.length > 0 ? String.format(msg, args) : msg;
            Log.d(PREFIX + tag, formattedMsg);
        }
    }

    public static void d(String tag, String msg, Throwable thr) {
        if (sLevel <= LEVEL_DEBUG && isLogEnable()) {
            Log.d(PREFIX + tag, msg, thr);
        }
    }

    public static void i(String tag, String msg) {
        if (sLevel <= LEVEL_INFO && isLogEnable()) {
            Log.i(PREFIX + tag, msg);
        }
    }

    public static void i(String tag, String msg, Object... args) {
        if (sLevel <= LEVEL_INFO && isLogEnable()) {
            String formattedMsg = args.length > 0 ? String.format(msg, args) : msg;
            Log.i(PREFIX + tag, formattedMsg);
        }
    }

    public static void i(String tag, String msg, Throwable thr) {
        if (sLevel <= LEVEL_INFO && isLogEnable()) {
            Log.i(PREFIX + tag, msg, thr);
        }
    }

    public static void w(String tag, String msg) {
        if (sLevel <= LEVEL_WARNING && isLogEnable()) {
            Log.w(PREFIX + tag, msg);
        }
    }

    public static void w(String tag, String msg, Object... args) {
        if (sLevel <= LEVEL_WARNING && isLogEnable()) {
            String formattedMsg = args.length > 0 ? String.format(msg, args) : msg;
            Log.w(PREFIX + tag, formattedMsg);
        }
    }

    public static void w(String tag, String msg, Throwable thr) {
        if (sLevel <= LEVEL_WARNING && isLogEnable()) {
            Log.w(PREFIX + tag, msg, thr);
        }
    }

    public static void e(String tag, String msg) {
        if (sLevel <= LEVEL_ERROR && isLogEnable()) {
            Log.e(PREFIX + tag, msg);
        }
    }

    public static void e(String tag, String msg, Object... args) {
        if (sLevel <= LEVEL_ERROR && isLogEnable()) {
            String formattedMsg = args.length > 0 ? String.format(msg, args) : msg;
            Log.e(PREFIX + tag, formattedMsg);
        }
    }

    public static void e(String tag, String msg, Throwable thr) {
        if (sLevel <= LEVEL_ERROR && isLogEnable()) {
            Log.e(PREFIX + tag, msg, thr);
        }
    }

    /**
     * The fatal level goes to Log.wtf, which the system may handle more severely than Log.e,
     * depending on its settings.
     */
    public static void f(String tag, String msg) {
        if (sLevel <= LEVEL_FATAL && isLogEnable()) {
            Log.wtf(PREFIX + tag, msg);
        }
    }

    /**
     * Formats only when args are given, like the other varargs overloads.
     */
    public static void f(String tag, String msg, Object... args) {
        if (sLevel <= LEVEL_FATAL && isLogEnable()) {
            String formattedMsg = args.length > 0 ? String.format(msg, args) : msg;
            Log.wtf(PREFIX + tag, formattedMsg);
        }
    }

    /**
     * Passes the Throwable to Log.wtf so its stack trace is recorded.
     */
    public static void f(String tag, String msg, Throwable thr) {
        if (sLevel <= LEVEL_FATAL && isLogEnable()) {
            Log.wtf(PREFIX + tag, msg, thr);
        }
    }
}
