package com.baidu.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SystemAlertPermissionTest {

    @Test
    public void applyOpensOverlaySettingsOnlyWhenNotAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(SystemAlertPermission.INSTANCE.checkPermission(app));
        SystemAlertPermission.INSTANCE.permissionAlertApply(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(SystemAlertPermission.INSTANCE.checkPermission(app));
        SystemAlertPermission.INSTANCE.permissionAlertApply(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
