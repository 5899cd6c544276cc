/*
 * Stand-in for com.baidu.mobstat.CooperService of the maker's analytics SDK, which no registry
 * serves: only getCUID, the device's analytics id. It is made from the device's own ANDROID_ID
 * (the upper-case MD5 of it when encrypted), and each call is logged through android.util.Log.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CooperService {
    private static final String TAG = "CooperService";

    /**
     * An empty string when the device has no ANDROID_ID.
     */
    public String getCUID(Context context, boolean encrypted) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String cuid = id == null ? "" : encrypted ? md5(id) : id;
        Log.i(TAG, "getCUID encrypted=" + encrypted + " cuid=" + cuid);
        return cuid;
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
