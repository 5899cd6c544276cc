/*
 * Tests that permissionAlertApply opens the system overlay-permission screen for this app only
 * while overlays are not allowed. When they are allowed, no activity is started.
 */
package com.baidu.common.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SystemAlertPermissionTest {

    @Test
    public void applyOpensOverlaySettingsOnlyWhenNotAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(false);
        SystemAlertPermission.INSTANCE.permissionAlertApply(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The intent's data is a package: URI naming the application's own package.
        assertEquals("package:com.baidu.common", intent.getDataString());
        // The flags are exactly FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
        // started from an Application context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());

        ShadowSettings.setCanDrawOverlays(true);
        SystemAlertPermission.INSTANCE.permissionAlertApply(app);
        // With overlays already allowed, no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
