/*
 * Limits plugin reports to ten per calendar day for each plugin. Each plugin gets its own private
 * SharedPreferences file named after it, holding the date (year and day of year) of the last
 * report and how many reports were allowed on that day. needReport both decides and records, so every call that
 * returns true uses up one slot.
 */
package com.baidu.common.date;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.common.log.BDLog;

import java.util.Calendar;

public class PluginHelper {
    private static String TAG = "PluginHelper";
    private static final String LAST_REPORT_DAY = "last_report_day";
    private static final String HAS_REPORTED_TIMES = "has_reported_times";

    public static boolean needReport(Context context, String pluginName) {
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences(pluginName, Context.MODE_PRIVATE);
        Calendar currentCalendar = Calendar.getInstance();
        // year * 1000 + day of year, so that the same day of another month is a fresh day
        int current_day = currentCalendar.get(Calendar.YEAR) * 1000
                + currentCalendar.get(Calendar.DAY_OF_YEAR);
        // The default 0 never equals such a value, so the first call for a plugin always counts
        // as a fresh day.
        int report_day = settings.getInt(LAST_REPORT_DAY, 0);
        if (current_day != report_day) {
            BDLog.d(TAG, "it's a fresh day,need report for this plugin:" + pluginName);
            settings.edit().putInt(LAST_REPORT_DAY, current_day).putInt(HAS_REPORTED_TIMES, 1).apply();
            return true;
        } else {
            int has_reported = settings.getInt(HAS_REPORTED_TIMES, 0);
            // The fresh-day branch stores 1, so calls 2 through 10 raise the count to 10 and the
            // eleventh call on that day returns false.
            if (has_reported >= 10) {
                BDLog.d(TAG, "today has reported more than 10 times for this plugin:" + pluginName);
                return false;
            } else {
                settings.edit().putInt(HAS_REPORTED_TIMES, has_reported + 1).apply();
                return true;
            }
        }
    }
}
