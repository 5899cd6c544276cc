package com.baidu.xshield.utility;

import android.content.Context;

import com.baidu.common.log.BDLog;

import java.util.Map;

// the part's record of errors and reached steps (in the log)
public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    public static void record(final Throwable e) {
        BDLog.w(TAG, "error", e);
    }

    public static void record(final Context context, final String event, final Map<String, Object> values) {
        BDLog.i(TAG, "event " + event + " " + values);
    }

    // prefix of the part's file names
    public static String tag() {
        return "xshield_";
    }
}
