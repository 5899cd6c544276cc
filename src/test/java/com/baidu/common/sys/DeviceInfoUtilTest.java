/*
 * Tests DeviceInfoUtil.isSystemApp, which treats the app as a system app when its installed
 * package has FLAG_SYSTEM or its uid is the system uid. The answer is cached in two static flags
 * after the first call. forget clears both before and after each test and between steps.
 */
package com.baidu.common.sys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.*;
import java.lang.reflect.Field;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void forget() throws Exception {
        for (String name : new String[] {"hasGetSystemApp", "isSystemApp"}) {
            Field f = DeviceInfoUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            // hasGetSystemApp and isSystemApp are static. Clearing both makes the next call look
            // at the package again.
            f.setBoolean(null, false);
        }
    }

    /**
     * Reinstalls this app's own package with the given flags, then asks DeviceInfoUtil.
     */
    private boolean isSystemApp(int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        return DeviceInfoUtil.isSystemApp(app);
    }

    @Test
    public void systemAppByFlagOrUidAndKept() throws Exception {
        assertTrue(isSystemApp(ApplicationInfo.FLAG_SYSTEM));
        // Flags 0 still give true here, because the answer from the first call is kept.
        assertTrue(isSystemApp(0));
        forget();
        // After forget, flags 0 with an ordinary uid give false.
        assertFalse(isSystemApp(0));
        forget();
        app.getApplicationInfo().uid = android.os.Process.SYSTEM_UID;
        // With the system uid set as the app's uid, flags 0 still count as a system app.
        assertTrue(isSystemApp(0));
    }
}
