package com.baidu.common.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** Installs a package that requested the given permissions; only the granted ones are held. */
    private PackageInfo install(String name, String[] requested, String... granted) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.requestedPermissions = requested;
        info.requestedPermissionsFlags = new int[requested.length];
        for (int i = 0; i < requested.length; i++) {
            for (String g : granted) {
                if (g.equals(requested[i])) {
                    info.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
                }
            }
        }
        shadowOf(context.getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void grantedPermissionOfAnotherPackage() {
        String[] requested = {PermissionUtils.CAMERA_PERMISSION, PermissionUtils.AUDIO_RECORD_PERMISSION};
        PackageInfo cam = install("com.example.cam", requested, PermissionUtils.CAMERA_PERMISSION);
        assertTrue(PermissionUtils.hasPermission(context, cam.packageName, cam, PermissionUtils.CAMERA_PERMISSION));
        assertFalse(PermissionUtils.hasPermission(context, cam.packageName, cam, PermissionUtils.AUDIO_RECORD_PERMISSION));
        // no package info: false before any check
        assertFalse(PermissionUtils.hasPermission(context, cam.packageName, null, PermissionUtils.CAMERA_PERMISSION));
    }

    @Test
    public void locationIsMetByCoarseOrFine() {
        String[] requested = {COARSE, FINE};
        PackageInfo coarse = install("com.example.coarse", requested, COARSE);
        PackageInfo fine = install("com.example.fine", requested, FINE);
        PackageInfo none = install("com.example.none", requested);
        assertTrue(PermissionUtils.hasPermission(context, coarse.packageName, coarse, PermissionUtils.LOCATION_PERMISSION));
        assertTrue(PermissionUtils.hasPermission(context, fine.packageName, fine, PermissionUtils.LOCATION_PERMISSION));
        assertFalse(PermissionUtils.hasPermission(context, none.packageName, none, PermissionUtils.LOCATION_PERMISSION));
    }
}
