package com.baidu.crabsdk.lite.collector;

import android.content.Context;

import com.baidu.crabsdk.lite.sender.ReportSender;
import com.baidu.crabsdk.lite.util.Logger;

/**
 * Java崩溃捕获: the default uncaught-exception handler of a package. It records the crash
 * (ReportSender.recordCrash), then hands it on to the handler that was there before.
 */
public class HandlerCollector implements Thread.UncaughtExceptionHandler {

    private final String pkg;
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private HandlerCollector(String pkg, Context context, Thread.UncaughtExceptionHandler previous) {
        this.pkg = pkg;
        this.context = context;
        this.previous = previous;
    }

    public static void init(String pkg, Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // a second init of the same package keeps the installed handler
        if (current instanceof HandlerCollector && ((HandlerCollector) current).pkg.equals(pkg)) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new HandlerCollector(pkg, context.getApplicationContext(), current));
        Logger.debug(pkg, "HandlerCollector installed");
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            ReportSender.recordCrash(pkg, e, context);
        } catch (Throwable ex) {
            Logger.error(pkg, "record crash error!", ex);
        }
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
