/*
 * Mirrors one private SharedPreferences file in an in-memory HashMap so reads never touch disk.
 * init loads every stored entry once. Each setter writes to both the map and the file with a
 * blocking commit(), and getters read only the map. init must run before any setter, because
 * sharedPref stays null until then. Getters called before init see an empty map and return their
 * defaults. Setters and getters lock on INSTANCE, so map and file updates happen one at a time
 * across threads.
 */
package com.baidu.common.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public enum  SharedPreferenceUtil {
    INSTANCE;

    /**
     * Name of the single preferences file that holds every key.
     */
    public static final String ROO_DLNA_SP = "roo_dlna";

    private SharedPreferences sharedPref;
    /**
     * Set only after the file has been copied into values. It is volatile so other threads see it
     * once loading has finished.
     */
    private volatile boolean  init = false;

    /**
     * Keys are the constant names as given by toString(), so Type.LOCATION is stored under
     * "LOCATION". Renaming a constant leaves its previously stored value unreachable through the
     * enum.
     */
    public enum Type {
        StartCount,
        ThirdPlayerInfo,
        FirstScanApp,
        FirstInstallApp,
        FirstScanReport,
        KEY_LAST_QUERY_TIME,
        KEY_FACE_DETECT_TOKEN,
        LAST_SHOW_DNS_PROTECT_TIME,
        LAST_CONNECT_WIFI_NAME,
        DEVICEINFO_REPORT_LAST_DAY,
        DEVICEINFO_REPORT_LAST_DAY_FOR_ZID,
        DNS_SWITCH_CACHE,
        DNS_SWITCH_LAST_QUERY_TIME,
        TINKER_QUERY_BEGIN_TIME,
        MAIN_QUERY_UPDATE_BEGIN_TIME,
        QUERY_BDRES_BEGIN_TIME,
        QUERY_LIBLOADER_BEGIN_TIME,
        ROM_REPORTED,
        VULN_CLOUD_SWITCH_QUERY_TIME,
        QUERY_SDK_PLUGIN_TIME,
        KARMA_FIX_CHECK_TIME,
        FIRST_REPORT_DEVICE_INTERFACE_INFO,
        START_TIME_STAMP,
        LAST_TIME_STAMP,
        RUNNING_APP_LIST,
        SYSTEM_VERSION,
        BLAST_USER_INDEX,
        BLAST_PASS_INDEX,
        APP_PACKAGE_RECORD,
        FIRST_INSTALL_APP_TIME,
        LOCATION,
        REPORT_MAC_TIME_STAMP,
        LAST_SDK_VERSION,
        LAST_TV_VERSION,
        IOTHUB_PUBLISH_COUNT,
        IOTHUB_RECV_COUNT,
        IOTHUB_PUBLISH_TOPIC,
        IOTHUB_SUBSCRIBE_TOPIC,
        IOTHUB_CLIENT_ID,
    }

    /**
     * Cache of the whole file, filled by init and updated by every setter; all getters answer from
     * here.
     */
    private Map<String, Object> values = new HashMap<>();
    /**
     * commit() writes synchronously on the calling thread. Holding the lock keeps the cache and
     * the file changing in the same order.
     */
    @SuppressLint("ApplySharedPref")
    public void setLong(Type type, long val) {
        synchronized (INSTANCE) {
            String key = type.toString();
            values.put(key, val);
            sharedPref.edit().putLong(key, val).commit();
        }
    }

    @SuppressLint("ApplySharedPref")
    public void setInt(Type type, int val) {
        synchronized (INSTANCE) {
            String key = type.toString();
            values.put(key, val);
            sharedPref.edit().putInt(key, val).commit();
        }
    }

    /**
     * String keys share the namespace of Type keys, so setInt("StartCount", 1) replaces the value
     * stored for Type.StartCount.
     */
    public void setInt(String key, int val) {
        synchronized (INSTANCE) {
            values.put(key, val);
            sharedPref.edit().putInt(key, val).commit();
        }
    }

    @SuppressLint("ApplySharedPref")
    public void setString(Type type, String val) {
        synchronized (INSTANCE) {
            String key = type.toString();
            values.put(key, val);
            sharedPref.edit().putString(key, val).commit();
        }
    }

    /**
     * Returns def when the key was never stored. Otherwise the cached object is unboxed, so the
     * key must have been stored as an int.
     */
    public int getInt(String key, int def) {
        synchronized (INSTANCE) {
            if (findKey(key)) {
                return (int )values.get(key);
            }
            return def;
        }
    }

    @SuppressLint("ApplySharedPref")
    public void setBool(Type type, boolean val) {
        synchronized (INSTANCE) {
            String key = type.toString();
            values.put(key, val);
            sharedPref.edit().putBoolean(key, val).commit();
        }
    }

    /**
     * The cast is unchecked: T must match the stored type, for example String for LOCATION.
     * Because of erasure, a mismatch surfaces where the caller uses the result, not inside this
     * method.
     */
    public <T> T getValue(Type type, T def) {
        synchronized (INSTANCE) {
            String key = type.toString();
            if (findKey(key)) {
                return (T) values.get(key);
            }
            return def;
        }
    }

    private boolean findKey(String key) {
        return values.containsKey(key);
    }

    /**
     * Only the first call loads the file; later calls return at once.
     */
    public void init(Context context) {
        if (init) {
            return;
        }

        sharedPref = context.getSharedPreferences(ROO_DLNA_SP, Context.MODE_PRIVATE);

        // Copies every stored entry so that later reads need no disk access.
        Map<String, ?> allEntries = sharedPref.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }

        init = true;
    }
}
