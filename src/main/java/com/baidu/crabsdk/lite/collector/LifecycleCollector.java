/*
 * Keeps the resumed Activity, learnt from Application lifecycle callbacks, and forwards the host's
 * page and app-start events to PageCollector; getCurrentActivity returns null until init has run
 * with a context whose application context is an Application.
 */
package com.baidu.crabsdk.lite.collector;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.baidu.crabsdk.lite.util.Logger;

import java.lang.ref.WeakReference;

/**
 * 生命周期: feeds PageCollector from the host's onResume/onPause/appLife calls, and keeps the
 * resumed Activity (learnt from the Application's activity callbacks) for screenshots.
 */
public class LifecycleCollector {

    private static Application sApplication;
    /**
     * Starts as an empty weak reference so get returns null instead of failing, and a finished
     * Activity can still be garbage collected.
     */
    private static WeakReference<Activity> sCurrent = new WeakReference<>(null);

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        // Registers once per Application; a repeated init with the same one is skipped, so
        // callbacks are not doubled.
        if (app instanceof Application && app != sApplication) {
            sApplication = (Application) app;
            sApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    // Each resume replaces the reference, so the latest resumed Activity wins.
                    sCurrent = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Clears only when the paused Activity is the one held; if another Activity
                    // resumed first, the newer one is kept.
                    if (sCurrent.get() == activity) {
                        sCurrent = new WeakReference<>(null);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /** The resumed Activity, or null. */
    public static Activity getCurrentActivity() {
        return sCurrent.get();
    }

    /** 记录应用启动: the start time of the records becomes now. */
    public static void recordAppLife(String pkg) {
        // Each call moves the start time to now, replacing any earlier value.
        PageCollector.setStartupTime(System.currentTimeMillis());
        Logger.debug(pkg, "app life recorded: " + PageCollector.getStartupTime());
    }

    public static void onResume(String actName, Context context) {
        // Only the page name is passed on.
        PageCollector.onResume(actName);
    }

    public static void onPause(String actName, Context context) {
        PageCollector.onPause(actName);
    }
}
