/*
 * Detects idle periods without reading CPU statistics: every five minutes it times a fixed busy
 * loop and treats a longer run as a busier CPU. The fastest time seen is kept as the minimum. Once
 * twenty minutes have passed since the last idle report, a run within 5% of the minimum calls
 * IdleManager.notifyIdel and restarts the window with that time as the new minimum.
 */
package com.baidu.common.sys.idel;

import com.baidu.common.log.BDLog;

public class API26Detector implements IIdleDetector {

    private static final long DETECT_INTERVAL = 5 * 60 * 1000;
    private static final long IDEL_STATE_INTERVAL = 20 * 60 * 1000;
    private static final String TAG = "Detector";
    private static final double threshold = 0.05;

    @Override
    public void run() {
        long lastIdleTime = System.currentTimeMillis();
        long lowestTime = Integer.MAX_VALUE;
        while (!Thread.interrupted()) {
            try {
                Thread.sleep(DETECT_INTERVAL);
            } catch (InterruptedException e) {
                BDLog.w(TAG, e.toString());
                return;
            }
            long currentTime = doCpuHeavyManipulation();
            BDLog.i(TAG, "currentTimeCosts : " + currentTime);
            BDLog.i(TAG, "lowestTimeCosts : " + lowestTime);
            long now = System.currentTimeMillis();
            if (Math.abs(System.currentTimeMillis() - lastIdleTime) < IDEL_STATE_INTERVAL) {
                if (currentTime < lowestTime) {
                    BDLog.i(TAG, "lowestTimeCosts update to " + currentTime);
                    lowestTime = currentTime;
                } else {
                    BDLog.i(TAG, "it seems busy now, neglect it");
                }
            } else {
                BDLog.i(TAG, "20 minutes passed");
                // With a 100 ms minimum, 105 ms is not above 105.0 and counts as idle, while 106
                // ms counts as busy.
                if (currentTime > lowestTime && currentTime > lowestTime * (1.00 + threshold)) {
                    BDLog.i(TAG, "what a pity! it's busing now, neglect it");
                } else {
                    BDLog.i(TAG, "ok , now it's idle");
                    IdleManager.notifyIdel();
                    lowestTime = currentTime;
                    lastIdleTime = now;
                }
            }
        }
    }

    /**
     * Returns the wall-clock milliseconds taken by 4999999 loop iterations (i from 3 to 9999999 in
     * steps of 2), so the result rises with system load and is limited by clock granularity.
     */
    private long doCpuHeavyManipulation() {
        long start = System.currentTimeMillis();
        int x = 0;
        for (int i = 3; i < 10000000; i += 2) {
            x ^= 1;
        }
        return System.currentTimeMillis() - start;
    }

}
