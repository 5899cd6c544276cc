/*
 * Answers two device questions and caches each answer in static fields for the rest of the
 * process: whether `getenforce` output begins with Enforcing, and whether the running app is a
 * system app. Each check pairs a value field with a has-been-computed flag. The first call does
 * the work and later calls return the stored value.
 */
package com.baidu.common.sys;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.baidu.common.log.BDLog;

import java.io.IOException;

public final class DeviceInfoUtil {

    private static final String TAG = "DeviceInfoUtil";
    
    private static boolean isSystemApp = false;
    private static boolean hasGetSystemApp = false;
    private static boolean isTeOpen = false;
    private static boolean hasGetTe = false;

    private DeviceInfoUtil() {
    }

    /**
     * Below KitKat this returns false without running a command or caching anything. From KitKat
     * on, the shell output must start with Enforcing, and an IOException counts as false. The
     * finally block marks the result cached in both cases, so a failed check is not retried.
     */
    public static boolean isTeOpen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hasGetTe) {
                return isTeOpen;
            }
            try {
                isTeOpen = ShellUtil.executeCmd("getenforce").startsWith("Enforcing");
            } catch (IOException e) {
                BDLog.w(TAG, e.toString());
                isTeOpen = false;
            } finally {
                hasGetTe = true;
            }

            return isTeOpen;
        }
        return false;
    }

    public static boolean isSystemApp(Context context) {
        if (hasGetSystemApp) {
            return isSystemApp;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // The FLAG_SYSTEM bit decides first; when it is clear, the app still counts as a
            // system app if its uid equals the system uid.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                isSystemApp = true;
            }
            if (!isSystemApp) {
                isSystemApp = context.getApplicationInfo().uid == Process.SYSTEM_UID;
            }
        } catch (Throwable e) {
            isSystemApp = context.getApplicationInfo().uid == Process.SYSTEM_UID;
        } finally {
            hasGetSystemApp = true;
        }
        return isSystemApp;
    }
}
