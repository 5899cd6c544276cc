package com.baidu.common.permission;

import static com.baidu.common.permission.PermissionUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Whether a package granted one permission holds the other. */
    private boolean has(String granted, String permission) {
        PackageInfo info = new PackageInfo();
        info.packageName = "p";
        info.requestedPermissions = new String[] {granted};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(ctx.getPackageManager()).installPackage(info);
        return hasPermission(ctx, info.packageName, info, permission);
    }

    @Test
    public void grantedPermissionOfAPackage() {
        assertTrue(has(CAMERA_PERMISSION, CAMERA_PERMISSION));
        assertFalse(has(FINE, CAMERA_PERMISSION));
        assertFalse(hasPermission(ctx, "p", null, CAMERA_PERMISSION));
    }

    @Test
    public void locationIsMetByCoarseOrFine() {
        assertTrue(has(COARSE, LOCATION_PERMISSION));
        assertTrue(has(FINE, LOCATION_PERMISSION));
        assertFalse(has(CAMERA_PERMISSION, LOCATION_PERMISSION));
    }
}
