/*
 * Keeps process-wide debug flags: init caches whether the package is debuggable, the super-mode
 * switch is set and read separately, and isTestVersion classifies the package version name.
 */
package com.baidu.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.baidu.common.log.BDLog;

public final class DebugUtil {
    private static final String TAG = "DebugUtil";

    private static boolean APP_DBG = false;

    private static boolean isSuperMode = false;

    private DebugUtil() {

    }

    public static boolean isSuperMode() {
        return isSuperMode;
    }

    public static void setSuperMode(boolean superMode) {
        isSuperMode = superMode;
    }

    public static void init(Context context) {
        APP_DBG = isDebugMode(context);
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application info; any failure, such as a null context, is
     * logged and the app is treated as not debuggable.
     */
    public static boolean isDebugMode(Context context) {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            BDLog.e(TAG, e.toString());
        }
        return false;
    }

    public static boolean isTestVersion(Context context) {
        final String tvVersion = Utility.getTvVersion(context);
        if (TextUtils.isEmpty(tvVersion)) {
            return false;
        }
        String[] ss = tvVersion.split("\\.");
        return ss.length == 4;
    }
}
