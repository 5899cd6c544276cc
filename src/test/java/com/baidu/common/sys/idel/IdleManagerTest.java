package com.baidu.common.sys.idel;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdleManagerTest {
    private final int[] calls = new int[2];
    private final IIdleListener a = () -> calls[0]++;
    private final IIdleListener b = () -> calls[1]++;

    @After
    public void tearDown() {
        IdleManager.unInstall(a);
        IdleManager.unInstall(b);
    }

    /** Waits for the number of threads running a detector (sleeping between its samples). */
    private static void expectDetectors(int n) throws InterruptedException {
        int found = -1;
        for (long end = System.currentTimeMillis() + 5000; found != n && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            found = 0;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                found += Arrays.toString(stack).contains(".idel.API") ? 1 : 0;
            }
        }
        assertEquals(n, found);
    }

    @Test
    public void installStartsOneDetectorUnInstallStopsIt() throws Exception {
        IdleManager.install(a);
        IdleManager.install(b);
        Thread.sleep(100);
        expectDetectors(1);
        IdleManager.unInstall(a);
        expectDetectors(0);
        IdleManager.install(a);
        expectDetectors(1);
    }

    @Test
    public void notifyTellsEachListenerOnce() {
        IdleManager.install(a);
        IdleManager.install(a);
        IdleManager.install(b);
        IdleManager.notifyIdel();
        IdleManager.unInstall(a);
        IdleManager.notifyIdel();
        assertEquals(1, calls[0]);
        assertEquals(2, calls[1]);
    }
}
