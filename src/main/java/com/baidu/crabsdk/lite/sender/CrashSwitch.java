package com.baidu.crabsdk.lite.sender;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.crabsdk.lite.CrabLite;
import com.baidu.crabsdk.lite.GlobalConfig;
import com.baidu.crabsdk.lite.collector.NetworkCollector;
import com.baidu.crabsdk.lite.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 上传开关, per package: a record may go out only on a connected network (on wifi when SDK_WIFI
 * is on) and while today's sent records are under SDK_ALL_CRASH_LIMIT, and those of the same
 * crash under SDK_SAME_CRASH_LIMIT (each limit applies only when set). Today's counts are kept in
 * the app's preferences and start again each day.
 */
public class CrashSwitch {

    private static final String KEY_DAY = "day";
    private static final String KEY_ALL = "all";
    private static final String PREFIX_SAME = "same_";
    private static final HashMap<String, SharedPreferences> sPrefs = new HashMap<>();
    private static Context sContext;

    public static synchronized void init(String pkg, Context context) {
        sContext = context.getApplicationContext();
        sPrefs.put(pkg, context.getSharedPreferences("crablite_switch_" + pkg, Context.MODE_PRIVATE));
        Logger.debug(pkg, "CrashSwitch init, sent today: " + today(pkg).getInt(KEY_ALL, 0));
    }

    public static synchronized boolean isUploadEnabled(String pkg) {
        if (sContext == null || !sPrefs.containsKey(pkg)) {
            return false;
        }
        NetworkInfo info = NetworkCollector.getActiveNetwork(sContext);
        if (info == null) {
            Logger.info(pkg, "upload disabled: no network");
            return false;
        }
        if (GlobalConfig.isOn(pkg, CrabLite.SDK_WIFI) && info.getType() != ConnectivityManager.TYPE_WIFI) {
            Logger.info(pkg, "upload disabled: wifi only");
            return false;
        }
        Object limit = GlobalConfig.get(pkg, CrabLite.SDK_ALL_CRASH_LIMIT);
        if (limit != null && today(pkg).getInt(KEY_ALL, 0) >= (Integer) limit) {
            Logger.info(pkg, "upload disabled: daily limit " + limit + " reached");
            return false;
        }
        return true;
    }

    /** Whether one more record of this crash (key: its trace's hash) may go out today. */
    static synchronized boolean isSameCrashAllowed(String pkg, String key) {
        Object limit = GlobalConfig.get(pkg, CrabLite.SDK_SAME_CRASH_LIMIT);
        return limit == null || !sPrefs.containsKey(pkg) || today(pkg).getInt(PREFIX_SAME + key, 0) < (Integer) limit;
    }

    /** Counts a record the server took. */
    static synchronized void onSent(String pkg, String key) {
        SharedPreferences sp = today(pkg);
        sp.edit().putInt(KEY_ALL, sp.getInt(KEY_ALL, 0) + 1)
                .putInt(PREFIX_SAME + key, sp.getInt(PREFIX_SAME + key, 0) + 1).apply();
    }

    private static SharedPreferences today(String pkg) {
        SharedPreferences sp = sPrefs.get(pkg);
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!day.equals(sp.getString(KEY_DAY, ""))) {
            sp.edit().clear().putString(KEY_DAY, day).apply();
        }
        return sp;
    }
}
