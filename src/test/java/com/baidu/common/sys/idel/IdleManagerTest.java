/*
 * Exercises IdleManager's static listener registry. Installing listeners starts one detector
 * thread shared by all of them, uninstalling stops it, and notifyIdel calls each distinct listener
 * once. Detector threads are counted by scanning live thread stacks. A last test checks that
 * CpuInfo.getCpuUsage stays within 0 to 100.
 */
package com.baidu.common.sys.idel;

import static org.junit.Assert.*;

import com.baidu.common.sys.CpuInfo;
import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdleManagerTest {
    /**
     * Call counters: index 0 counts calls to listener a, index 1 calls to listener b.
     */
    private final int[] calls = new int[2];
    private final IIdleListener a = () -> calls[0]++;
    private final IIdleListener b = () -> calls[1]++;

    @After
    public void tearDown() {
        // The registry is static, so both listeners are removed to keep them and their detector
        // out of the next test.
        IdleManager.unInstall(a);
        IdleManager.unInstall(b);
    }

    /** Awaits n threads running a detector. */
    private static void expectDetectors(int n) throws InterruptedException {
        // Starting at -1 keeps the loop running at least once even when n is 0.
        int found = -1;
        for (long end = System.currentTimeMillis() + 5000; found != n && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            found = 0;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                // A thread counts as a detector when any frame's text contains ".idel.API"; the
                // count is retaken every 50 ms for up to 5 seconds, and the last count is
                // asserted.
                found += Arrays.toString(stack).contains(".idel.API") ? 1 : 0;
            }
        }
        assertEquals(n, found);
    }

    @Test
    public void installStartsOneDetectorUnInstallStopsIt() throws Exception {
        IdleManager.install(a);
        IdleManager.install(b);
        expectDetectors(1);
        IdleManager.unInstall(a);
        expectDetectors(0);
        IdleManager.install(a);
        expectDetectors(1);
    }

    @Test
    public void notifyTellsEachListenerOnce() {
        IdleManager.install(a);
        // The repeated install of a registers it once: the first notify gives a=1 and b=1, and
        // after a is removed the second gives b=2, hence "1 2".
        IdleManager.install(a);
        IdleManager.install(b);
        IdleManager.notifyIdel();
        IdleManager.unInstall(a);
        IdleManager.notifyIdel();
        assertEquals("1 2", calls[0] + " " + calls[1]);
    }

    @Test
    public void cpuUsageIsAPercentSinceLastCall() throws Exception {
        // The first call covers the time since boot and the second the 100 ms since the first
        // call; both must be percentages.
        int sinceBoot = CpuInfo.getCpuUsage();
        Thread.sleep(100);
        int usage = CpuInfo.getCpuUsage();
        assertTrue(sinceBoot + " " + usage, sinceBoot >= 0 && sinceBoot <= 100 && usage >= 0 && usage <= 100);
    }
}
