/*
 * Static facade over a single InterProcessStorage named "common". It is created lazily on the
 * first put or get and reused for every later call, whatever Context is passed. All the key
 * constants are therefore entries of one JSON file shared across processes, and put and get
 * forward straight to that instance.
 */
package com.baidu.common.file;

import android.content.Context;

/**
 * sharedPreference的操作类，利用InterProcessStorage类实现进程间数据共享
 */
public final class SPUtil {

    public static final String NAME = "common";
    public static final String KEY_AUTO_FIX_DNS = "auto_fix_dns";
    public static final String KEY_AUTO_CLEAN = "auto_clean";
    public static final String KEY_AUTO_START_ARPFIREWALL = "auto_start_arpfw";
    public static final String KEY_KARMA_FIX_VULN = "karma_fix_vuln";
    public static final String KEY_KARMA_RED_BUTTON = "karma_red_button";
    public static final String KEY_LAST_INSTALLED_THIRD_TIME = "last_installed_third_time";
    public static final String KEY_LAST_QUERY_TIME = "key_last_query_time";

    public static final String KEY_SAFEHTTP_USE_TIMES = "safehttp_use_times";
    public static final String KEY_SAFEHTTP_ERROR_TIMES = "safehttp_error_times";
    public static final String KEY_SAFEHTTP_REPORT_TIME = "safehttp_report_time";

    public static final String KEY_POPUP_PRIVACY = "popup_privacy";

    public static final String KEY_FACE_DETECT_TOKEN = "key_face_detect_token";

    public static final String IJKPLAYER_VERSION = "ijkplayerverson";

    public static final String TOTAL_CLEAN_SIZE = "totalCleanedSize";
    /**
     * Null until the first put or get. After that it keeps the Context of that first call.
     */
    public static InterProcessStorage interProcessStorage;

    private SPUtil() {
    }

    /**
     * Only a call that finds the field null creates the instance; contexts passed later are
     * ignored.
     */
    private static void init(Context context) {
        if (null == interProcessStorage) {
            interProcessStorage = InterProcessStorage.newInstance(context, NAME);
        }
    }

    public static void put(Context context, String key, Object value) {
        init(context);
        interProcessStorage.put(key, value);
    }

    public static <T> T get(Context context, String key, T defValue) {
        init(context);
        return interProcessStorage.get(key, defValue);
    }

}
