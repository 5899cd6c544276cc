package com.baidu.crabsdk.lite;

import java.net.Proxy;
import java.util.HashMap;

/**
 * Static settings of the SDK. configMap holds each package's options (the CrabLite.SDK_* keys);
 * the other fields are shared by all packages and read where they act (UploadManager reads
 * uploadDomain, crashUrl, isOnline and uploadProxy; UserInfoCollector/ReportSender read uid and
 * developerName as the fallback of the package's own value).
 */
public class GlobalConfig {

    public static HashMap<String, HashMap<String, Object>> configMap = new HashMap<>();
    /** true until the first init has ended: a crash in that time is only cached */
    public static boolean initializing = true;
    public static String anrExpUrl;
    /** crash address used instead of uploadDomain when not online */
    public static String crashUrl;
    public static String developerName;
    public static String uid;
    public static String uploadDomain;
    public static Proxy uploadProxy;
    public static boolean isOnline = true;

    /** The option of a package, or null when init has not run for it. */
    public static Object get(String pkg, String key) {
        HashMap<String, Object> map = configMap.get(pkg);
        return map == null ? null : map.get(key);
    }

    /** A boolean option of a package; false when unset. */
    public static boolean isOn(String pkg, String key) {
        return Boolean.TRUE.equals(get(pkg, key));
    }
}
