package com.baidu.common.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessUtilTest {
    private Context context;

    @Before
    @After
    public void reset() throws Exception {
        set("isInit", false);
        set("sCurrentProcess", null);
        context = RuntimeEnvironment.getApplication();
    }

    private static void set(String name, Object value) throws Exception {
        Field f = ProcessUtil.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A context whose application runs in the named process. */
    private Context inProcess(final String processName) {
        return new ContextWrapper(context) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                ApplicationInfo info = new ApplicationInfo(super.getApplicationInfo());
                info.processName = processName;
                return info;
            }
        };
    }

    @Test
    public void initIdentifiesThisProcess() {
        // nothing is known before init
        assertFalse(ProcessUtil.isUIProcess());
        assertEquals(0, ProcessUtil.getCurrentProcessId());

        // this JVM's own process name, the first NUL-terminated field of /proc/self/cmdline
        String name = ProcessUtil.getCurrentProcessName();
        assertTrue(name, name.endsWith("java"));

        ProcessUtil.init(inProcess(name));
        assertTrue(ProcessUtil.isUIProcess());
        assertEquals(Process.myPid(), ProcessUtil.getCurrentProcessId());
        assertFalse(ProcessUtil.isRemoteProcess());
    }

    @Test
    public void roleFlagsFollowProcessName() throws Exception {
        set("sCurrentProcess", context.getPackageName() + ":remote");
        ProcessUtil.init(inProcess(context.getPackageName()));
        assertTrue(ProcessUtil.isRemoteProcess());
        assertFalse(ProcessUtil.isUIProcess());
        assertFalse(ProcessUtil.isDeamonProcess());
        assertFalse(ProcessUtil.isNetProcess());
        assertFalse(ProcessUtil.isOtaSDkProcess());

        // init runs once: a later call does not look again
        set("sCurrentProcess", context.getPackageName() + ":daemon");
        ProcessUtil.init(context);
        assertTrue(ProcessUtil.isRemoteProcess());
        assertFalse(ProcessUtil.isDeamonProcess());
    }

    @Test
    public void isProcessRunningMatchesOwnSubprocess() {
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        running.add(new ActivityManager.RunningAppProcessInfo(context.getPackageName() + ":remote", 42, null));
        running.add(new ActivityManager.RunningAppProcessInfo("daemon", 43, null));
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(running);
        assertTrue(ProcessUtil.isProcessRunning(context, "remote"));
        assertFalse(ProcessUtil.isProcessRunning(context, "daemon"));
    }
}
