/*
 * Builds a package's device id from a random UUID kept in SharedPreferences, or, when that
 * package's options allow, from an MD5 of ANDROID_ID with the IMEI appended when it can be read.
 */
package com.baidu.crabsdk.lite.collector;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.crabsdk.lite.CrabLite;
import com.baidu.crabsdk.lite.GlobalConfig;
import com.baidu.crabsdk.lite.util.Logger;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * 设备ID (CUID). Without SDK_PRIVACY it is a random id made once per installation and nothing of
 * the device is read; with SDK_PRIVACY it is the MD5 of ANDROID_ID, and with SDK_IMEI as well the
 * IMEI follows it after a "|" (when the app may read it).
 */
public class DeviceIdCollector {

    /**
     * One preferences file for every package, so all packages on the device share the same stored
     * UUID.
     */
    private static final String PREFS = "crablite_device";

    public static String getCuid(String pkg, Context context) {
        if (context == null) {
            return "N/A";
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The UUID is made on the first call and stored with apply, which updates the in-memory
        // preferences at once, so later calls return the same value.
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        // The options are read on each call, so changing SDK_PRIVACY or SDK_IMEI later changes the
        // returned id.
        if (!GlobalConfig.isOn(pkg, CrabLite.SDK_PRIVACY)) {
            return uuid;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls back to hashing the UUID, so the result is still 32 hex
        // characters.
        String cuid = md5(TextUtils.isEmpty(androidId) ? uuid : androidId);
        if (GlobalConfig.isOn(pkg, CrabLite.SDK_IMEI)) {
            String imei = getImei(pkg, context);
            if (!TextUtils.isEmpty(imei)) {
                // Example: a hash followed by "|" and the IMEI, such as "3F2A...|356938035643809".
                cuid = cuid + "|" + imei;
            }
        }
        return cuid;
    }

    private static String getImei(String pkg, Context context) {
        // Without READ_PHONE_STATE no IMEI is read and the id stays the hash alone.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // API 26 and later use getImei; older levels use getDeviceId.
            return Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
        } catch (Exception e) {
            Logger.error(pkg, "get imei error!", e);
            return null;
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Each byte becomes two uppercase hex digits, negative bytes included, so 16
                // digest bytes give 32 characters.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable the input is returned unhashed.
            return s;
        }
    }
}
