package com.baidu.crabsdk.lite.collector;

import android.os.Build;

import java.util.LinkedHashMap;

/**
 * 系统: the device's Build fields, read once by init.
 */
public class SystemCollector {

    private static final LinkedHashMap<String, Object> sInfo = new LinkedHashMap<>();

    public static void init() {
        synchronized (sInfo) {
            sInfo.put("os", "Android");
            sInfo.put("osVersion", Build.VERSION.RELEASE);
            sInfo.put("osSdk", Build.VERSION.SDK_INT);
            sInfo.put("model", Build.MODEL);
            sInfo.put("brand", Build.BRAND);
            sInfo.put("manufacturer", Build.MANUFACTURER);
            sInfo.put("fingerprint", Build.FINGERPRINT);
        }
    }

    /** The fields read by init (empty before it). */
    public static LinkedHashMap<String, Object> getSysInfo() {
        synchronized (sInfo) {
            return new LinkedHashMap<>(sInfo);
        }
    }
}
