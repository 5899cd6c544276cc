/*
 * Reads the battery charge as a percent string from the sticky ACTION_BATTERY_CHANGED broadcast;
 * init must run first to keep the application context, or every read gives "N/A".
 */
package com.baidu.crabsdk.lite.collector;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.baidu.crabsdk.lite.util.Logger;

/**
 * 电量: the level of the last battery broadcast (sticky), in percent.
 */
public class BatteryCollector {

    private static Context sContext;

    public static void init(String pkg, Context context) {
        sContext = context.getApplicationContext();
        Logger.debug(pkg, "BatteryCollector init");
    }

    public static String getBatteryRate(String pkg) {
        if (sContext == null) {
            return "N/A";
        }
        try {
            // With a null receiver this only returns the current sticky intent, so nothing stays
            // registered.
            Intent battery = sContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Missing extras default to -1, and a zero scale would divide by zero, so both
                // fall through to "N/A".
                if (level >= 0 && scale > 0) {
                    // Example: level 45 of scale 50 gives 45*100/50 = "90%"; integer division
                    // truncates.
                    return level * 100 / scale + "%";
                }
            }
        } catch (Exception e) {
            Logger.error(pkg, "getBatteryRate error!", e);
        }
        return "N/A";
    }
}
