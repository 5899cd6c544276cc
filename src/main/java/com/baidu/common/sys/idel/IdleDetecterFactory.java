/*
 * Picks the idle detector by platform level: below Android O it uses the CPU-usage sampler,
 * otherwise the timed-loop detector.
 */
package com.baidu.common.sys.idel;

import android.os.Build;

class IdleDetecterFactory {

    private IdleDetecterFactory() {
    }

    static IIdleDetector createDetecter() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new API19Detector();
        } else {
            return new API26Detector();
        }
    }
}
