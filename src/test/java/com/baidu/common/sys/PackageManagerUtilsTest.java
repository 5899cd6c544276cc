/*
 * Tests PackageManagerUtils against packages installed into Robolectric's shadow package manager.
 * setUp clears the static pkgs field and installs three packages: a user app granted CAMERA and
 * INTERNET, a system-flagged app granted CAMERA, and a user app with no permissions. The tests
 * then check permission filtering, label lookup, permission strings, whether system apps are
 * included, app names and the uninstall intent.
 */
package com.baidu.common.sys;

import static android.Manifest.permission.*;
import static com.baidu.common.sys.PackageManagerUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.text.SpannedString;
import java.lang.reflect.Field;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // pkgs is static, so unless it is reset to null, packages read in an earlier test would be
        // reused here instead of the ones installed below.
        Field f = PackageManagerUtils.class.getDeclaredField("pkgs");
        f.setAccessible(true);
        f.set(null, null);
        install("cam", 0, CAMERA, INTERNET);
        install("sys", ApplicationInfo.FLAG_SYSTEM, CAMERA);
        install("plain", 0);
    }

    private void install(String name, int flags, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = new SpannedString(name); // labels may be styled
        info.applicationInfo.flags = flags;
        // A package with no permissions gets a null array, not an empty one, so the code under
        // test has to cope with null requestedPermissions.
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        // The flags array always matches the permission count, zero for "plain", and every
        // requested permission is marked granted.
        info.requestedPermissionsFlags = new int[permissions.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static String names(List<PackageInfo> infos) {
        StringBuilder s = new StringBuilder();
        for (PackageInfo info : infos) {
            s.append(info.packageName).append(' ');
        }
        return s.toString();
    }

    @Test
    public void userAppsHoldingPermissionWithLabels() {
        putPackage("cam", "Camera");
        // "sys" also holds CAMERA but carries FLAG_SYSTEM, so only the user app "cam" comes back.
        assertEquals("cam ", names(getPkgAppFromPermission(app, CAMERA)));
        // cam gives the label put above, plain gives its own installed label, and the system app
        // gives null, which string concatenation prints as "null".
        assertEquals("Camera plain null", getPkgLable("cam") + " " + getPkgLable("plain") + " " + getPkgLable("sys"));
        assertEquals("CAMERA+INTERNET", getPkgPermissions(app, "cam"));
        // A package without permissions and an unknown package both yield an empty string, so the
        // concatenation is "".
        assertEquals("", getPkgPermissions(app, "plain") + getPkgPermissions(app, "gone"));
        assertFalse(names(getInstalledPackageInfo(app, false)).contains("sys "));
        assertTrue(names(getInstalledPackageInfo(app, true)).contains("sys "));
    }

    @Test
    public void appNameAndUninstallScreen() {
        // An unknown package contributes an empty string, so the whole result is just "cam".
        assertEquals("cam", getAppName(app, "cam") + getAppName(app, "gone"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        uninstallApk(activity, "cam");
        // Robolectric records the started intent instead of launching it, so the test can read
        // back the ACTION_DELETE request and its package: URI.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:cam", intent.getDataString());
    }
}
