/*
 * Holds one process-wide context for the report library and answers whether a network is
 * connected.
 */
package com.baidu.reportlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 保存上报使用的context
 */
public final class ContextHelper {

    private static Context context;

    /**
     * @param appContext true时持有ApplicationContext
     */
    public static void attach(Context ctx, boolean appContext) {
        // With appContext true the application context is kept, so the passed context itself is
        // not held.
        context = appContext ? ctx.getApplicationContext() : ctx;
    }

    // 有可用网络时才发送
    public static boolean isOnline() {
        // attach must have run first, because this uses the stored context.
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
