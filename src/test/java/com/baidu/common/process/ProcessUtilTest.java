/*
 * Tests ProcessUtil's static process identity. init compares the current process name with the
 * application's process name to set the role flags, and the name is read from the JVM unless one
 * is preset. isProcessRunning checks running processes for this app's package followed by a
 * suffix. forget clears the static isInit and sCurrentProcess fields before and after each test so
 * no identity carries over.
 */
package com.baidu.common.process;

import static com.baidu.common.process.ProcessUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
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
        set("isInit", false);
        set("sCurrentProcess", null);
    }

    private static void set(String name, Object value) throws Exception {
        // Writes a private static field of ProcessUtil by name.
        Field f = ProcessUtil.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void initIdentifiesThisProcess() {
        String name = getCurrentProcessName(); // from /proc/self/cmdline: this JVM
        assertTrue(name, name.endsWith("java"));
        ctx.getApplicationInfo().processName = name; // the application declared to run here
        init(ctx);
        // The name matches the application's process name, so init marks this as the UI process.
        assertTrue(isUIProcess());
        // The process ID reported matches android.os.Process.myPid().
        assertEquals(android.os.Process.myPid(), getCurrentProcessId());
    }

    @Test
    public void roleFlagsFollowName() throws Exception {
        set("sCurrentProcess", "com.baidu.common:remote");
        // With sCurrentProcess preset, init takes that name. Its ":remote" suffix sets the remote
        // flag and no other role flag.
        init(ctx);
        assertTrue(isRemoteProcess());
        assertFalse(isUIProcess() || isDeamonProcess() || isNetProcess() || isOtaSDkProcess());
    }

    @Test
    public void isProcessRunningMatchesOwnSubprocess() {
        // Two running processes: this package with a ":remote" suffix, and one named just
        // "daemon".
        shadowOf(ctx.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(
                new RunningAppProcessInfo("com.baidu.common:remote", 2, null), new RunningAppProcessInfo("daemon", 3, null)));
        // "remote" matches as this package plus ":remote". "daemon" does not match even though a
        // process with exactly that name is running.
        assertTrue(isProcessRunning(ctx, "remote"));
        assertFalse(isProcessRunning(ctx, "daemon"));
    }
}
