package com.baidu.common.process;

import static com.baidu.common.process.ProcessUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.*;
import android.content.pm.ApplicationInfo;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ProcessUtilTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void forget() throws Exception {
        name(null);
        Field f = ProcessUtil.class.getDeclaredField("isInit");
        f.setAccessible(true);
        f.set(null, false);
    }

    private static void name(String process) throws Exception {
        Field f = ProcessUtil.class.getDeclaredField("sCurrentProcess");
        f.setAccessible(true);
        f.set(null, process);
    }

    @Test
    public void initIdentifiesThisProcess() {
        assertFalse(isUIProcess());
        final String name = getCurrentProcessName(); // from /proc/self/cmdline: this JVM
        assertTrue(name, name.endsWith("java"));
        init(new ContextWrapper(ctx) { // the application declared to run in this process
            @Override
            public ApplicationInfo getApplicationInfo() {
                ApplicationInfo info = new ApplicationInfo(super.getApplicationInfo());
                info.processName = name;
                return info;
            }
        });
        assertTrue(isUIProcess());
        assertEquals(android.os.Process.myPid(), getCurrentProcessId());
    }

    @Test
    public void roleFlagsFollowName() throws Exception {
        name("com.baidu.common:remote");
        init(ctx);
        assertTrue(isRemoteProcess());
        assertFalse(isUIProcess() || isDeamonProcess() || isNetProcess() || isOtaSDkProcess());
    }

    @Test
    public void isProcessRunningMatchesOwnSubprocess() {
        shadowOf(ctx.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(
                new RunningAppProcessInfo("com.baidu.common:remote", 2, null), new RunningAppProcessInfo("daemon", 3, null)));
        assertTrue(isProcessRunning(ctx, "remote"));
        assertFalse(isProcessRunning(ctx, "daemon"));
    }
}
