/*
 * Counts the calendar days the app has existed on this device, with the day of the first call as
 * day 1. The public getDays reads the first-call timestamp through SharedPreferenceUtil. If none
 * is stored, it stores the current time. Otherwise it passes both times to the private overload,
 * which combines the whole elapsed days with a day-of-month check.
 */
package com.baidu.common.date;

import com.baidu.common.file.SharedPreferenceUtil;

import java.util.Calendar;

/**
 * 描述：<p>App天数计算</p>
 * */

public final class AppExistDaysCalc {

    private static final long DAY_MILLION = 1000L * 60 * 60 * 24;

    private AppExistDaysCalc() {
    }

    public static int getDays() {
        long firstInstallAppTime = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.FIRST_INSTALL_APP_TIME, 0L);
        // The default 0 from getValue means no time has been recorded yet, so this call records
        // now and counts as day 1.
        if (0 == firstInstallAppTime) {
            SharedPreferenceUtil.INSTANCE.setLong(SharedPreferenceUtil.Type.FIRST_INSTALL_APP_TIME, System.currentTimeMillis());
            return 1;
        } else {
            return getDays(firstInstallAppTime, System.currentTimeMillis());
        }
    }

    private static int getDays(long firstInstallAppTime, long currentTime) {
        int days = (int) ((currentTime - firstInstallAppTime) / DAY_MILLION);

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(currentTime);
        int currentDayOfMonth = currentCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar firstInstallCalendar = Calendar.getInstance();
        // Example: first call on the 1st at 22:00, now the 3rd at 08:00. The 34 hours give 1 whole
        // day, which becomes 2, and the calendar is set to the 2nd at 22:00. That day differs from
        // the 3rd, so the result is 3. With under 24 hours elapsed, the else branch compares the
        // first day itself and yields 1 or 2.
        if (days > 0) {
            days++;
            long millionCorrect = DAY_MILLION * (days - 1);
            firstInstallCalendar.setTimeInMillis(firstInstallAppTime + millionCorrect);
        } else {
            firstInstallCalendar.setTimeInMillis(firstInstallAppTime);
            days = 1;
        }
        int firstInstallDayOfMonth = firstInstallCalendar.get(Calendar.DAY_OF_MONTH);

        if (currentDayOfMonth != firstInstallDayOfMonth) {
            return days + 1;
        } else {
            return days;
        }
    }

}
