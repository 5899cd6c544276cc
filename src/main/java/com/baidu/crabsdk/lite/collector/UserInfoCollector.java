package com.baidu.crabsdk.lite.collector;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.crabsdk.lite.CrabLite;
import com.baidu.crabsdk.lite.GlobalConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 用户信息, per package: the user name and custom key-values (kept in memory and, once init has
 * run, in the app's preferences, so they outlive a restart), and the uid set with CrabLite.setUid.
 */
public class UserInfoCollector {

    private static final String PREFS = "crablite_user";
    private static final HashMap<String, String> sNames = new HashMap<>();
    private static final HashMap<String, HashMap<String, String>> sCustom = new HashMap<>();
    private static SharedPreferences sPrefs;

    public static synchronized void init(Context context) {
        sPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized void setUserName(String pkg, String userName) {
        sNames.put(pkg, userName);
        if (sPrefs != null) {
            sPrefs.edit().putString(pkg + ".uname", userName).apply();
        }
    }

    public static synchronized String getUname(String pkg) {
        String name = sNames.get(pkg);
        if (name == null && sPrefs != null) {
            name = sPrefs.getString(pkg + ".uname", null);
        }
        return name == null ? "" : name;
    }

    /** The package's uid, else the last uid set for any package, else "". */
    public static String getUid(String pkg) {
        Object uid = GlobalConfig.get(pkg, CrabLite.SDK_UID);
        if (uid == null) {
            uid = GlobalConfig.uid;
        }
        return uid == null ? "" : uid.toString();
    }

    /** A copy of the package's custom key-values, to change and hand to saveUsersCustom. */
    public static synchronized HashMap<String, String> getUsersCustomMap(String pkg) {
        HashMap<String, String> map = sCustom.get(pkg);
        if (map == null) {
            map = new HashMap<>();
            if (sPrefs != null) {
                try {
                    JSONObject jo = new JSONObject(sPrefs.getString(pkg + ".custom", "{}"));
                    for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
                        String k = it.next();
                        map.put(k, jo.getString(k));
                    }
                } catch (Exception ignored) {
                    // a broken saved value counts as none
                }
            }
        }
        return new HashMap<>(map);
    }

    public static synchronized void saveUsersCustom(String pkg, HashMap<String, String> kv) {
        sCustom.put(pkg, new HashMap<>(kv));
        if (sPrefs != null) {
            sPrefs.edit().putString(pkg + ".custom", new JSONObject(kv).toString()).apply();
        }
    }

    /** The custom key-values as a JSON object text. */
    public static String getUsersCustom(String pkg) {
        return new JSONObject(getUsersCustomMap(pkg)).toString();
    }
}
