/*
 * Offers static typed get and put calls addressed by an area name and a key. Values are stored
 * through MMKVProxy when the MMKV library can be initialized, and through InterProcessStorage
 * otherwise. init must run first: it records the Context, points MMKV at a directory under the
 * app's files dir, and on any exception switches useMMKV off for the rest of the process. On the
 * MMKV path each area maps to one cached instance from MMKVProxy.mmkvWithID. On the fallback path
 * each call builds a new InterProcessStorage for the area and prefixes the key with the area name.
 */
package com.baidu.common.mmkv;

import android.content.Context;

import com.baidu.common.file.InterProcessStorage;
import com.baidu.common.log.BDLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Key-value storage backed by MMKV, falling back to {@code InterProcessStorage}
 * when MMKV cannot be initialized.
 */
public class MMKVWrapper {
    private static final String TAG = "mmkv";

    /**
     * Starts true, and only init ever sets it false, when MMKV initialization throws. Every
     * accessor branches on it.
     */
    private static volatile boolean useMMKV = true;

    /**
     * Maps an area id to the instance object from MMKVProxy.mmkvWithID. getMMKVInstance fills it
     * lazily.
     */
    private static ConcurrentHashMap<String, Object> mmkvs = new ConcurrentHashMap<String, Object>();

    /**
     * Kept for the fallback path, which needs a Context to build InterProcessStorage.
     */
    private static volatile Context appContext = null;

    public static final String BUSINESS_POST_OTA = "post_ota";
    public static final String BUSINESS_DNS = "dns";
    public static final String BUSINESS_DISCOVERY = "discovery";

    public static final String ACTION_REQUEST_RESULT = "request_result";
    public static final String ACTION_SCAN = "scan";
    public static final String ACTION_DOWNLOAD_WEAKPWD = "download_weakpwd";
    public static final String ACTION_REQUEST_TIME = "request_time";

    private MMKVWrapper() {
    }

    private static volatile boolean isInit = false;

    /**
     * Runs its body once; later calls return at once, even with a different Context. isInit is set
     * only at the end, so accessors on the MMKV path fail the getMMKVInstance check until init has
     * finished.
     */
    public static void init(Context context) {
        if (isInit) {
            return;
        }

        appContext = context;

        // For example, a files dir of /data/x/files gives /data/x/files/bdaiotsecurity/mmkv.
        String rootDir = context.getFilesDir().getAbsolutePath() + "/bdaiotsecurity/mmkv";
        String newRootDir = "";
        try {
            newRootDir = MMKVProxy.initialize(rootDir);
        } catch (Exception e) {
            // MMKV is unavailable: fall back to InterProcessStorage
            useMMKV = false;
            BDLog.w(TAG, e.toString());
        }

        // Logs the directory returned by MMKVProxy.initialize, or an empty string when
        // initialization threw.
        BDLog.i(TAG, "path is : " + newRootDir);

        isInit = true;
    }

    /**
     * Synchronized so that concurrent first requests for one area create a single instance. Later
     * calls reuse the cached entry.
     */
    private static synchronized Object getMMKVInstance(String mmkvId) {
        if (!isInit) {
            throw new IllegalStateException("must call MMKVWrapper.init() before use");
        }

        Object mmkv = mmkvs.get(mmkvId);
        if (mmkv == null) {
            mmkv = MMKVProxy.mmkvWithID(mmkvId);
            mmkvs.put(mmkvId, mmkv);
        }

        return mmkv;
    }

    public static String getString(String area, String key, String defaultValue) {
        if (useMMKV) {
            Object mmkv = getMMKVInstance(area);

            return MMKVProxy.getString(mmkv, key, defaultValue);
        } else {
            // Fallback keys are the area joined to the key: area "dns" with key "host" is stored
            // as "dnshost" in the storage for "dns".
            return InterProcessStorage.newInstance(appContext, area).get(area + key, defaultValue);
        }
    }

    public static void putString(String area, String key, String value) {
        if (useMMKV) {
            Object mmkv = getMMKVInstance(area);

            MMKVProxy.putString(mmkv, key, value);
        } else {
            InterProcessStorage.newInstance(appContext, area).put(area + key, value);
        }
    }

    public static int getInt(String area, String key, int defaultValue) {
        if (useMMKV) {
            Object mmkv = getMMKVInstance(area);

            return MMKVProxy.getInt(mmkv, key, defaultValue);
        } else {
            return InterProcessStorage.newInstance(appContext, area).get(area + key, defaultValue);
        }
    }

    public static void putInt(String area, String key, int value) {
        if (useMMKV) {
            Object mmkv = getMMKVInstance(area);

            MMKVProxy.putInt(mmkv, key, value);
        } else {
            // A new InterProcessStorage is created for every call on the fallback path; nothing is
            // cached for it.
            InterProcessStorage.newInstance(appContext, area).put(area + key, value);
        }
    }

    public static long getLong(String area, String key, long defaultValue) {
        if (useMMKV) {
            Object mmkv = getMMKVInstance(area);

            return MMKVProxy.getLong(mmkv, key, defaultValue);
        } else {
            return InterProcessStorage.newInstance(appContext, area).get(area + key, defaultValue);
        }
    }

    public static void putLong(String area, String key, long value) {
        if (useMMKV) {
            Object mmkv = getMMKVInstance(area);

            MMKVProxy.putLong(mmkv, key, value);
        } else {
            InterProcessStorage.newInstance(appContext, area).put(area + key, value);
        }
    }

    public static float getFloat(String area, String key, float defaultValue) {
        if (useMMKV) {
            Object mmkv = getMMKVInstance(area);

            return MMKVProxy.getFloat(mmkv, key, defaultValue);
        } else {
            return InterProcessStorage.newInstance(appContext, area).get(area + key, defaultValue);
        }
    }

    public static void putFloat(String area, String key, float value) {
        if (useMMKV) {
            Object mmkv = getMMKVInstance(area);

            MMKVProxy.putFloat(mmkv, key, value);
        } else {
            InterProcessStorage.newInstance(appContext, area).put(area + key, value);
        }
    }

    public static boolean getBoolean(String area, String key, boolean defaultValue) {
        if (useMMKV) {
            Object mmkv = getMMKVInstance(area);

            return MMKVProxy.getBoolean(mmkv, key, defaultValue);
        } else {
            // On the fallback path the default passes straight to InterProcessStorage.get under
            // the key area + key.
            return InterProcessStorage.newInstance(appContext, area).get(area + key, defaultValue);
        }

    }

    /**
     * Uses the same dispatch as the other setters; on the fallback path the value is stored under
     * area + key.
     */
    public static void putBoolean(String area, String key, boolean value) {
        if (useMMKV) {
            Object mmkv = getMMKVInstance(area);

            MMKVProxy.putBoolean(mmkv, key, value);
        } else {
            InterProcessStorage.newInstance(appContext, area).put(area + key, value);
        }
    }

}
