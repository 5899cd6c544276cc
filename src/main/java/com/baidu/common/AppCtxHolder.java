/*
 * Holds one Context in a static field: init stores whatever it is given, and getContext casts it
 * back or returns null before init.
 */
package com.baidu.common;

import android.content.Context;

/**
 * 只存储一个Application Context，和全局Ctx无关
 */
public final class AppCtxHolder {

    private static Object ctx;

    private AppCtxHolder() {

    }

    public static void init(Context ctx) {
        AppCtxHolder.ctx = ctx;
    }

    public static Context getContext() {
        return (Context) ctx;
    }

}
