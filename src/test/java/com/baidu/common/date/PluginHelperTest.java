/*
 * Checks the daily limit of needReport: ten true answers for a plugin, then false, with each
 * plugin name counted on its own.
 */
package com.baidu.common.date;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PluginHelperTest {
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Test
    public void eachPluginReportsTenTimesADay() {
        for (int i = 0; i < 10; i++) {
            assertTrue(PluginHelper.needReport(ctx, "p1"));
        }
        assertFalse(PluginHelper.needReport(ctx, "p1"));
        assertTrue(PluginHelper.needReport(ctx, "p2"));

        // a record from another day starts a fresh count
        SharedPreferences prefs = ctx.getSharedPreferences("p1", Context.MODE_PRIVATE);
        // d % 28 + 1 always differs from d (28 becomes 1 and 5 becomes 6), so the stored day no
        // longer matches today and the count starts again.
        prefs.edit().putInt("last_report_day", prefs.getInt("last_report_day", 0) % 28 + 1).commit();
        assertTrue(PluginHelper.needReport(ctx, "p1"));
    }
}
