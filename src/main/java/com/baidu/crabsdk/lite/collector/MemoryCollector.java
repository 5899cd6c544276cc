/*
 * Formats memory figures as text: this process's Java heap from Runtime and, after init, the
 * device's RAM from ActivityManager.
 */
package com.baidu.crabsdk.lite.collector;

import android.app.ActivityManager;
import android.content.Context;

import com.baidu.crabsdk.lite.util.Logger;

/**
 * 内存: the app's Java heap, and the device's memory from ActivityManager.
 */
public class MemoryCollector {

    private static ActivityManager sActivityManager;

    public static void init(Context context) {
        sActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static String getMemInfo() {
        Runtime rt = Runtime.getRuntime();
        // Byte counts are divided by 1024 and truncated, e.g. a 268435456-byte maximum gives
        // "javaMax:262144KB"; javaFree is the free part of javaTotal, the heap currently claimed.
        return "javaMax:" + rt.maxMemory() / 1024 + "KB javaTotal:" + rt.totalMemory() / 1024
                + "KB javaFree:" + rt.freeMemory() / 1024 + "KB";
    }

    public static String getSysMemInfo(String pkg) {
        // Before init there is no ActivityManager, so the result is "N/A".
        if (sActivityManager == null) {
            return "N/A";
        }
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            sActivityManager.getMemoryInfo(mi);
            // threshold is the available-memory level below which the system counts memory as low,
            // and lowMemory tells whether that has been reached.
            return "totalMem:" + mi.totalMem / 1024 + "KB availMem:" + mi.availMem / 1024
                    + "KB threshold:" + mi.threshold / 1024 + "KB lowMemory:" + mi.lowMemory;
        } catch (Exception e) {
            Logger.error(pkg, "getSysMemInfo error!", e);
            return "N/A";
        }
    }
}
