/*
 * Reads the channel the host app declares in its manifest, as the CHANNEL meta-data entry of its
 * application. Never returns null: an app that declares none, or whose package info cannot be
 * read, gets an empty string.
 */
package com.baidu.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.common.log.BDLog;

public final class ChannelUtil {
    private static final String TAG = "ChannelUtil";
    private static final String CHANNEL_KEY = "CHANNEL";

    private ChannelUtil() {
    }

    public static String getChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Object channel = appInfo.metaData.get(CHANNEL_KEY);
                if (channel != null) {
                    return String.valueOf(channel);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            BDLog.w(TAG, e.toString());
        }
        return "";
    }
}
