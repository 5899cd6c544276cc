package com.baidu.crabsdk.lite.util;

import android.util.Log;

import com.baidu.crabsdk.lite.CrabLite;
import com.baidu.crabsdk.lite.GlobalConfig;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The SDK's log, per package: errors always go out; info when that package's SDK_LOG or SDK_DEBUG
 * is on; debug and verbose only with SDK_DEBUG. The last lines that went out are kept per package
 * and sent as the "logcat" field of that package's records.
 */
public class Logger {

    private static final String TAG = "CrabLite";
    private static final int MAX_LINES = 100;
    private static final HashMap<String, LinkedList<String>> LINES = new HashMap<>();

    public static void verbose(String pkg, String msg) {
        if (GlobalConfig.isOn(pkg, CrabLite.SDK_DEBUG)) {
            print(pkg, Log.VERBOSE, msg);
        }
    }

    public static void debug(String pkg, String msg) {
        if (GlobalConfig.isOn(pkg, CrabLite.SDK_DEBUG)) {
            print(pkg, Log.DEBUG, msg);
        }
    }

    public static void info(String pkg, String msg) {
        if (GlobalConfig.isOn(pkg, CrabLite.SDK_LOG) || GlobalConfig.isOn(pkg, CrabLite.SDK_DEBUG)) {
            print(pkg, Log.INFO, msg);
        }
    }

    public static void error(String pkg, String msg) {
        print(pkg, Log.ERROR, msg);
    }

    public static void error(String pkg, String msg, Throwable tr) {
        print(pkg, Log.ERROR, msg + '\n' + Log.getStackTraceString(tr));
    }

    /** The kept lines of a package, oldest first, one a line. */
    public static String getLines(String pkg) {
        StringBuilder sb = new StringBuilder();
        synchronized (LINES) {
            LinkedList<String> lines = LINES.get(pkg);
            if (lines != null) {
                for (String line : lines) {
                    sb.append(line).append('\n');
                }
            }
        }
        return sb.toString();
    }

    private static void print(String pkg, int priority, String msg) {
        String line = "[" + pkg + "] " + msg;
        Log.println(priority, TAG, line);
        synchronized (LINES) {
            LinkedList<String> lines = LINES.get(pkg);
            if (lines == null) {
                lines = new LinkedList<>();
                LINES.put(pkg, lines);
            }
            lines.add(System.currentTimeMillis() + " " + "VDIWE".charAt(priority - Log.VERBOSE) + " " + msg);
            if (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
        }
    }
}
