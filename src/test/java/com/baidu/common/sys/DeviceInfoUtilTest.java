package com.baidu.common.sys;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilTest {
    private Application app;

    @Before
    @After
    public void forget() throws Exception {
        Field f = DeviceInfoUtil.class.getDeclaredField("hasGetSystemApp");
        f.setAccessible(true);
        f.setBoolean(null, false);
        f = DeviceInfoUtil.class.getDeclaredField("isSystemApp");
        f.setAccessible(true);
        f.setBoolean(null, false);
        app = RuntimeEnvironment.getApplication();
    }

    private void installSelf(int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = app.getPackageName();
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void systemAppByFlagOrUidAndKept() throws Exception {
        installSelf(ApplicationInfo.FLAG_SYSTEM);
        assertTrue(DeviceInfoUtil.isSystemApp(app));

        forget();
        installSelf(0);
        assertFalse(DeviceInfoUtil.isSystemApp(app));
        // the first answer is kept for the rest of the process
        installSelf(ApplicationInfo.FLAG_SYSTEM);
        assertFalse(DeviceInfoUtil.isSystemApp(app));

        forget();
        installSelf(0);
        app.getApplicationInfo().uid = Process.SYSTEM_UID;
        assertTrue(DeviceInfoUtil.isSystemApp(app));
    }
}
