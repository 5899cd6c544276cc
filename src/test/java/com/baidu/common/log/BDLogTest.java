/*
 * Tests BDLog's level threshold and on/off switch by reading Robolectric's captured log. Messages
 * below the level are dropped, format arguments are applied, and nothing is logged while disabled.
 * tearDown puts both static settings back.
 */
package com.baidu.common.log;

import static org.junit.Assert.*;

import android.util.Log;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BDLogTest {
    @After
    public void tearDown() {
        // Level and enable flag are static, so they are reset here to keep them from leaking into
        // later tests.
        BDLog.setLogLevel(BDLog.LEVEL_VERBOSE);
        BDLog.setLogEnable(true);
    }

    @Test
    public void onlyLevelsFromTheThresholdUpAreLoggedWhileEnabled() {
        BDLog.setLogLevel(BDLog.LEVEL_WARNING);
        BDLog.v("t", "v");
        BDLog.d("t", "d %d", 1);
        BDLog.i("t", "i");
        BDLog.w("t", "w");
        // Format arguments are applied, so "%d files" with 3 logs "3 files". "100%" with no
        // arguments is logged exactly as given.
        BDLog.e("t", "%d files", 3);
        BDLog.f("t", "100%");
        BDLog.setLogEnable(false);
        BDLog.e("t", "off");

        List<String> logged = new ArrayList<>();
        // BDLog prefixes each tag with "SILOG_", so messages logged for "t" are read back under
        // "SILOG_t".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SILOG_t")) {
            logged.add(item.type + " " + item.msg);
        }
        // v, d and i fall below the warning level, f logs at Log.ASSERT, and the error sent after
        // disabling is absent.
        assertEquals(Arrays.asList(Log.WARN + " w", Log.ERROR + " 3 files", Log.ASSERT + " 100%"), logged);
    }
}
