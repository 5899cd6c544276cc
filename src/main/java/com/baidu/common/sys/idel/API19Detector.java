/*
 * Detects idle periods by sampling CpuInfo.getCpuUsage every five minutes and keeping the lowest
 * reading. For twenty minutes after the last idle report, samples can only lower that minimum.
 * After that, a reading within 5% of the minimum calls IdleManager.notifyIdel.
 */
package com.baidu.common.sys.idel;

import com.baidu.common.log.BDLog;
import com.baidu.common.sys.CpuInfo;

public class API19Detector implements IIdleDetector {

    private static final long DETECT_INTERVAL = 5 * 60 * 1000;
    private static final long IDEL_STATE_INTERVAL = 20 * 60 * 1000;
    private static final String TAG = "Detector";
    private static final double threshold = 0.05;

    @Override
    public void run() {
        CpuInfo.getCpuUsage();
        long lastIdleTime = System.currentTimeMillis();
        // Starts at 101, so any first reading below 101 becomes the minimum.
        int lowerLoad = 101;
        while (!Thread.interrupted()) {
            try {
                Thread.sleep(DETECT_INTERVAL);
            } catch (InterruptedException e) {
                BDLog.w(TAG, e.toString());
                return;
            }
            int currentLoad = CpuInfo.getCpuUsage();
            BDLog.i(TAG, "currentCpuUsage : " + currentLoad);
            BDLog.i(TAG, "lowestCpuUsage : " + lowerLoad);
            long now = System.currentTimeMillis();
            if (Math.abs(System.currentTimeMillis() - lastIdleTime) < IDEL_STATE_INTERVAL) {
                if (currentLoad < lowerLoad) {
                    BDLog.i(TAG, "lowestCpuUsage update to " + currentLoad);
                    lowerLoad = currentLoad;
                } else {
                    BDLog.i(TAG, "it seems busy now, neglect it");
                }
            } else {
                BDLog.i(TAG, "20 minutes passed");
                // With a minimum of 20, a reading of 21 is not above 21.0 and counts as idle,
                // while 22 counts as busy. After an idle report the minimum resets to the current
                // reading and the twenty-minute window restarts.
                if (currentLoad > lowerLoad && currentLoad > lowerLoad * (1.00 + threshold)) {
                    BDLog.i(TAG, "what a pity! it's busing now, neglect it");
                } else {
                    BDLog.i(TAG, "ok , now it's idle");
                    IdleManager.notifyIdel();
                    lowerLoad = currentLoad;
                    lastIdleTime = now;
                }
            }
        }
    }

}
