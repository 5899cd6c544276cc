/*
 * Checks whether a package holds a permission, treating LOCATION_PERMISSION as met by either
 * coarse or fine location.
 */
package com.baidu.common.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public final class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    public static final String LOCATION_PERMISSION="";
    public static final String CAMERA_PERMISSION = "android.permission.CAMERA";
    public static final String AUDIO_RECORD_PERMISSION = "android.permission.RECORD_AUDIO";
    private PermissionUtils() {
        //do nothing
    }

    /**
     * 判断是否存在权限，
     * @param permission，查看本类中的权限常量如：LOCATION_PERMISSION，
     */
    @SuppressLint("WrongConstant")
    public static boolean hasPermission(Context context, String packageName, PackageInfo packageInfo, String permission) {
        // A null packageInfo returns false before any check, even on M and above where it is
        // otherwise unused.
        if (packageInfo == null) {
            return false;
        }
        // Below Android M only the package's requested list is consulted, since those permissions
        // are granted at install; from M on, PackageManager.checkPermission reports the actual
        // grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String[] permissions = packageInfo.requestedPermissions;
            if(permissions == null){
                Log.d(TAG,"requestedPermissions == null");
                return false;
            }
            // Stops at the first matching entry; for example, a list holding only fine location
            // satisfies LOCATION_PERMISSION.
            for (String packagePermission : permissions) {
                boolean granpermission = false;
                if(permission.equals(LOCATION_PERMISSION)){
                    granpermission = packagePermission.equals("android.permission.ACCESS_COARSE_LOCATION")
                            || packagePermission.equals("android.permission.ACCESS_FINE_LOCATION");
                } else {
                    granpermission = packagePermission.equals(permission);
                }


                if (granpermission) {
                    return true;
                }
            }
            return false;
        } else {
            int result;

            // Coarse is checked first and fine only when coarse is denied, so either grant returns
            // true.
            if(permission.equals(LOCATION_PERMISSION)) {
                result = context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", packageName);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    result = context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", packageName);
                }
            } else {
                result = context.getPackageManager().checkPermission(permission, packageName);
            }
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }

        }
    }
}
