/*
 * Stand-in for com.baidu.mobstat.StatService of the maker's analytics SDK, which
 * no registry serves: the members ReportHelp calls. It sends nothing anywhere; each call it gets
 * is logged through android.util.Log under the tag "StatService" with its arguments (event id,
 * label, count, attributes), one line per call.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class StatService {
    private static final String TAG = "StatService";

    private StatService() {
    }

    public static void setForTv(Context context, boolean forTv) {
        Log.i(TAG, "setForTv " + forTv);
    }

    public static void setDebugOn(boolean debugOn) {
        Log.i(TAG, "setDebugOn " + debugOn);
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
        Log.i(TAG, "setAppChannel " + channel + " save=" + saveChannel);
    }

    public static void autoTrace(Context context, boolean trackFragment, boolean trackWebView) {
        Log.i(TAG, "autoTrace fragment=" + trackFragment + " webview=" + trackWebView);
    }

    public static void start(Context context) {
        Log.i(TAG, "start " + context.getPackageName());
    }

    public static void setFeedTrack(MtjConfig.FeedTrackStrategy strategy) {
        Log.i(TAG, "setFeedTrack " + strategy);
    }

    public static void setUserId(Context context, String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, 1, null);
    }

    /**
     * Logs "onEvent id=ID label=LABEL count=N attributes={k=v, ...}".
     */
    public static void onEvent(Context context, String eventId, String label, int count, Map<String, String> attributes) {
        Log.i(TAG, "onEvent id=" + eventId + " label=" + label + " count=" + count + " attributes=" + attributes);
    }
}
