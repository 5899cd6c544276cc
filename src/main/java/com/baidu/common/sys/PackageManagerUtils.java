/*
 * Queries the package manager for installed apps and keeps results in static state. One part is a
 * list of all packages with their permissions, fetched once. The other is a package-name-to-label
 * map, filled by callers or as a side effect of permission searches. Lookup, permission listing
 * and user-app filtering all read the one cached list, so they never see packages installed after
 * the first fetch. getInstalledPackageInfo instead queries again on each call. Other helpers read
 * package sizes through a reflected method, load labels, open the uninstall screen and check for a
 * running process.
 */
package com.baidu.common.sys;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.common.log.BDLog;
import com.baidu.common.permission.PermissionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public final class PackageManagerUtils {

    private static final String TAG = "PackageManagerUtils";
    
    /**
     * Entries are only added, never removed, so a label stays as first stored unless putPackage
     * overwrites it.
     */
    private static Map<String, String> pkg2label = new HashMap<String, String>();

    /**
     * Null means not yet fetched; once set by getAllPackages it is never reset.
     */
    private static List<PackageInfo> pkgs = null;

    private PackageManagerUtils() {
    }

    public static void putPackage(String pkgName,
            String label) {

        pkg2label.put(pkgName, label);
    }

    public static String getPkgLable(String pkgName) {
        return pkg2label.get(pkgName);
    }

    /**
     * The class lock lets only the first caller fetch, using that caller's context. Every caller
     * then gets the same list object, so changing the returned list changes the cache.
     */
    public static List<PackageInfo> getAllPackages(Context context) {
        synchronized (PackageManagerUtils.class) {
            if (pkgs == null) {
                pkgs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
            }
        }
        return pkgs;
    }

    public static long getPkgInfoSize(Context context, String packageName) throws NoSuchMethodException, InvocationTargetException,
            IllegalAccessException, InterruptedException {
        // The calling uid is divided with integer division and passed as the int argument; for
        // example, 1010123 / 100000 gives 10.
        int uid = android.os.Process.myUid() / 100000;
        // The one-slot queue hands completion from the observer callback to this thread, and the
        // array lets the anonymous observer write the result.
        final ArrayBlockingQueue<Integer> queue = new ArrayBlockingQueue<Integer>(1);
        final long[] packageSize = {0};
        Method getPackageSizeInfo;
        // Below N the method is getPackageSizeInfo, N and N_MR1 use getPackageSizeInfoAsUser, and
        // O and later return 0 without querying. A missing method surfaces as
        // NoSuchMethodException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            getPackageSizeInfo = context.getPackageManager().getClass()
                    .getMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return 0;
        } else {
            getPackageSizeInfo = context.getPackageManager().getClass()
                    .getMethod("getPackageSizeInfoAsUser", String.class, int.class, IPackageStatsObserver.class);
        }

        getPackageSizeInfo.invoke(context.getPackageManager(), packageName, uid,
                new IPackageStatsObserver.Stub() {

                    @Override
                    public void onGetStatsCompleted(
                            PackageStats pStats, boolean succeeded)
                            throws RemoteException {

                        // The size is cache plus code plus data bytes, for example 4096 + 1048576
                        // + 8192 = 1060864; the succeeded flag is not checked.
                        packageSize[0] = pStats.cacheSize + pStats.codeSize
                                + pStats.dataSize;
                        try {
                            queue.put(1);
                        } catch (InterruptedException ex) {
                            BDLog.w(TAG, ex.toString());
                        }
                    }
                });
        // This blocks until the observer puts its token, so the size returned is the one the
        // callback wrote.
        queue.take();
        return packageSize[0];
    }

    /**
     * Linear scan of the cached list; a null or empty name, or a package that is not found, gives
     * null.
     */
    public static PackageInfo getPackageInfoFromPackage(Context context,String pacakge) {
        if (TextUtils.isEmpty(pacakge))
            return null;

        for (PackageInfo info : getAllPackages(context)) {
            if (info.packageName.equals(pacakge))
                return info;
        }
        return null;
    }

    public static String getPkgPermissions(Context context,String packageName) {
        PackageInfo info = getPackageInfoFromPackage(context,packageName);
        // Unknown packages and packages without requested permissions have none to list
        if (info == null || info.requestedPermissions == null) {
            return "";
        }
        String[] p = info.requestedPermissions;
        StringBuilder ss = new StringBuilder();
        for (String permission : p) {
            // Only the text after the last dot is kept, and names are joined by a plus. For
            // example, android.permission.INTERNET and android.permission.CAMERA end as
            // INTERNET+CAMERA.
            ss.append(permission.substring(permission.lastIndexOf('.') + 1)+"+");
        }

      //删除最后一个“+”号
        
        if(ss.length() > 0)
        {
        	ss.deleteCharAt(ss.length() - 1);
        }
         
        return ss.toString();
    }

    public static List<PackageInfo> getUserPackages(Context context) {
        return pkgFilter(getAllPackages(context));
    }

    private static List<PackageInfo> pkgFilter(List<PackageInfo> pkgs) {
        List<PackageInfo> list = new ArrayList<PackageInfo>();
        for (int i = 0; i < pkgs.size(); i++) {
            PackageInfo p = pkgs.get(i);
            // Keeps packages whose FLAG_SYSTEM bit is clear, building a new list so the cached
            // list is left unchanged.
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                list.add(p);
        }
        return list;
    }

    /**
     * Returns the user apps that PermissionUtils.hasPermission accepts for the given permission.
     * As a side effect, each scanned app's label is loaded into pkg2label, but only when its name
     * is not mapped yet.
     */
    public static List<PackageInfo> getPkgAppFromPermission(Context context,String permission) {

        List<PackageInfo> pkgs = getUserPackages(context);

        List<PackageInfo> grantPackages = new ArrayList<PackageInfo>();
        for (int i = 0; i < pkgs.size(); i++) {
            PackageInfo p = pkgs.get(i);
            if (PermissionUtils.hasPermission(context,p.packageName, p, permission))
                grantPackages.add(p);
            if (!pkg2label.containsKey(p.packageName)) {
                PackageManager packageManager = context.getPackageManager();
                CharSequence cs = p.applicationInfo.loadLabel(packageManager);
                pkg2label.put(p.packageName, cs.toString());
            }
        }
        return grantPackages;
    }

    /**
     * Returns the empty string when no application with that package name is installed.
     */
    public static String getAppName(Context context,String pkgName) {
        String appName = "";
        PackageManager pm = context.getPackageManager();
        try {
            appName = pm.getApplicationInfo(pkgName, 0).loadLabel(pm)
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            BDLog.w(TAG, e.toString());
        }
        return appName;
    }

    /**
     * The two branches are mutually exclusive per package. With containSystemApk true, every
     * package appears once in the package manager's order; with false, only non-system ones
     * appear.
     */
    public static List<PackageInfo> getInstalledPackageInfo(Context context, boolean containSystemApk) {
        List<PackageInfo> packageInfoList = new LinkedList<PackageInfo>();
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packageInfoList.add(packageInfo);
            }
            if (containSystemApk) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    packageInfoList.add(packageInfo);
                }
            }
        }
        return packageInfoList;
    }

    /**
     * This only starts the system delete screen for the package. Exceptions from startActivity are
     * caught, so the caller gets no sign of failure.
     */
    public static void uninstallApk(Context context,String packageName) {
        try {
            Uri packageURI = Uri.parse("package:" + packageName);
            context.startActivity(new Intent(Intent.ACTION_DELETE, packageURI));
        } catch (Exception e) {
            BDLog.w(TAG, e.toString());
            BDLog.w("TAG", "it seems that rom had modified the source of android framework");
        }
    }

    /**
     * Returns true when any running process is named after this package or after the process name
     * in its application info. A null activity manager or a null process list yields false.
     */
    public static boolean isMainProcessRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (int i = 0; i < appProcesses.size(); i++) {
            if (appProcesses.get(i).processName.equals(context.getPackageName())) {
                return true;
            }
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                if (appProcesses.get(i).processName.equals(applicationInfo.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
