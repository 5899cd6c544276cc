/*
 * Checks and requests the permission to draw overlays over other apps. permissionAlertApply checks
 * first and opens the system settings screen only when the check fails. Below Android M both steps
 * treat the permission as held and do nothing. Both the check and the settings action are reached
 * through reflection on Settings.
 */
package com.baidu.common.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.baidu.common.log.BDLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 桌面悬浮窗权限的检查与申请
 */
public enum  SystemAlertPermission {
      INSTANCE;
      private static final String TAG = SystemAlertPermission.class.getSimpleName();

      public void permissionAlertApply(Context context) {
          if (checkPermission(context)) {
              return;
          }
          applyPermission(context);

          return;
      }

      /**
       * 确定是用权限功能
       * @param context
       * @return
       */
      public boolean checkPermission(Context context){
        //适配android 6.0以上

          if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
              return true;
          }else{
              return commonROMPermissionCheck(context);
          }
      }

    /**
     * 申请权限
     * @param context
     */
    public void applyPermission(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        commonROMPermissionApply(context);
    }

    /**
     * 通用 rom 权限检查
     */
    private boolean commonROMPermissionCheck(Context context) {
        // Starts true, so if the reflective call fails the permission is reported as granted and
        // no settings screen is opened.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                BDLog.w(TAG, e.toString());
            }
        }
        return result;

    }

    private void commonROMPermissionApply(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class clazz = Settings.class;
                Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

                // The action name is read from the Settings field at run time. NEW_TASK lets the
                // activity start from a non-activity context, and the package URI opens the page
                // for this app.
                Intent intent = new Intent(field.get(null).toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            } catch (Exception e) {
                BDLog.w(TAG, e.toString());
            }
        }
    }
}
