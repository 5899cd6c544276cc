/*
 * Checks DebugUtil under Robolectric: debug mode follows the app's debuggable flag and is false
 * for a null context, and only a four-part version name counts as a test version.
 */
package com.baidu.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DebugUtilTest {
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Test
    public void debugModeFollowsTheDebuggableFlag() {
        // The flag is set and then cleared on the shared application info, so both outcomes are
        // checked on one context.
        ctx.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(DebugUtil.isDebugMode(ctx));
        ctx.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(DebugUtil.isDebugMode(ctx));
        assertFalse(DebugUtil.isDebugMode(null));
    }

    private boolean isTestVersion(String name) throws Exception {
        UtilityTest.reset(); // Utility caches it
        // Writes the version name straight into the shadow package info that the package manager
        // returns.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = name;
        return DebugUtil.isTestVersion(ctx);
    }

    @Test
    public void aFourPartVersionNameIsATestVersion() throws Exception {
        assertTrue(isTestVersion("3.2.1.7"));
        assertFalse(isTestVersion("3.2.1"));
        assertFalse(isTestVersion(null));
    }
}
