/*
 * Tests PermissionUtils.hasPermission against a fake package that holds exactly one granted
 * permission. The helper reinstalls package "p" on each call, then asks whether it holds the
 * queried permission. Camera needs its own permission and fails with a null PackageInfo.
 * LOCATION_PERMISSION is met by either coarse or fine location.
 */
package com.baidu.common.permission;

import static android.Manifest.permission.*;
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
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Whether a package granted one permission holds the other. */
    private boolean has(String granted, String permission) {
        PackageInfo info = new PackageInfo();
        info.packageName = "p";
        // requestedPermissions and requestedPermissionsFlags are parallel arrays, so the single
        // flag marks the single permission as granted.
        info.requestedPermissions = new String[] {granted};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        // Installing under the same name each time replaces the previous package "p".
        shadowOf(ctx.getPackageManager()).installPackage(info);
        return hasPermission(ctx, info.packageName, info, permission);
    }

    @Test
    public void grantedPermissionOfAPackage() {
        assertTrue(has(CAMERA_PERMISSION, CAMERA_PERMISSION));
        assertFalse(has(ACCESS_FINE_LOCATION, CAMERA_PERMISSION));
        // A null PackageInfo gives false even though package p is installed.
        assertFalse(hasPermission(ctx, "p", null, CAMERA_PERMISSION));
        // location: coarse or fine
        assertTrue(has(ACCESS_COARSE_LOCATION, LOCATION_PERMISSION));
        assertTrue(has(ACCESS_FINE_LOCATION, LOCATION_PERMISSION));
        // Camera alone does not satisfy LOCATION_PERMISSION.
        assertFalse(has(CAMERA_PERMISSION, LOCATION_PERMISSION));
    }
}
