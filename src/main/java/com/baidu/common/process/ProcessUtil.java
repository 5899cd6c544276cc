/*
 * Identifies the current Android process once and caches the answers in static fields. init reads
 * the process name, pid and package name and derives role flags from the name, and the getters
 * just return those fields. Before init runs, or when it gets a null context, every getter returns
 * false or 0. getCurrentProcessName also works on its own, reading /proc/self/cmdline when no name
 * is cached. isProcessRunning asks ActivityManager whether a named subprocess of this app is
 * alive.
 */
package com.baidu.common.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.baidu.common.file.QuietlyClose;
import com.baidu.common.log.BDLog;

import java.io.FileInputStream;
import java.util.List;

public final class ProcessUtil {

    private static volatile boolean isInit;
    private static int sCurrentPid;
    private static String sCurrentProcess;
    private static boolean sIsUIProcess;
    private static String sPackageName;
    private static boolean sIsRemoteProcess;
    private static boolean sIsDaemonProcess;
    private static boolean sIsNetProcess;
    private static boolean sIsNetOtaSdk;

    private ProcessUtil() {
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }

        if (isInit) {
            return;
        }

        isInit = true;

        sCurrentProcess = getCurrentProcessName();
        sCurrentPid = android.os.Process.myPid();
        sPackageName = context.getApplicationInfo().packageName;
        // The main process is the one whose name equals the package name or the application's
        // processName.
        sIsUIProcess = sCurrentProcess.equals(sPackageName);

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo != null && sCurrentProcess.equals(applicationInfo.processName)) {
            sIsUIProcess = true;
        }
        // These are substring tests on the name, so a process named pkg:remote sets only the
        // remote flag.
        sIsRemoteProcess = sCurrentProcess.contains(":remote");
        sIsDaemonProcess = sCurrentProcess.contains(":daemon");
        sIsNetProcess = sCurrentProcess.contains(":net");
        sIsNetOtaSdk = sCurrentProcess.contains(":otasdk");
    }

    public static int getCurrentProcessId() {
        return sCurrentPid;
    }

    public static boolean isUIProcess() {
        return sIsUIProcess;
    }

    public static boolean isRemoteProcess() {
        return sIsRemoteProcess;
    }

    public static boolean isNetProcess() {
        return sIsNetProcess;
    }

    public static boolean isOtaSDkProcess() {
        return sIsNetOtaSdk;
    }


    public static boolean isDeamonProcess() {
        return sIsDaemonProcess;
    }

    public static String getCurrentProcessName() {
        if (!TextUtils.isEmpty(sCurrentProcess)) {
            return sCurrentProcess;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            // cmdline ends in a NUL byte, so reading stops at the first zero byte, at end of file
            // (-1), or after 256 bytes.
            while ((b = in.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            if (len > 0) {
                sCurrentProcess = new String(buffer, 0, len, "UTF-8");
                return sCurrentProcess;
            }
        } catch (Exception e) {
            BDLog.e("ProcessUtil", e.toString());
        } finally {
            QuietlyClose.close(in);
        }

        // After a failure or an empty read nothing is cached, so the next call reads the file
        // again.
        return "";
    }

    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> reInfoList = am.getRunningAppProcesses();
        if (reInfoList == null) {
            return false;
        }

        for (int i=0; i<reInfoList.size(); ++i) {
            // Matches only this app's own subprocesses: processName "remote" matches pkg:remote.
            if (reInfoList.get(i).processName.equals(context.getPackageName() + ":" + processName)) {
                return true;
            }
        }

        return false;
    }
}
