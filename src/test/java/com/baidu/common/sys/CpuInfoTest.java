package com.baidu.common.sys;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CpuInfoTest {

    @Test
    public void usageIsAPercentSinceLastCall() throws Exception {
        int sinceBoot = CpuInfo.getCpuUsage();
        assertTrue("" + sinceBoot, sinceBoot > 0 && sinceBoot <= 100);
        Thread.sleep(100);
        int usage = CpuInfo.getCpuUsage();
        assertTrue("" + usage, usage >= 0 && usage <= 100);
    }
}
