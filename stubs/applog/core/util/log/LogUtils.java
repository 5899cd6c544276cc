/*
 * Stand-in for the outside log utility applog.core.util.log.LogUtils that PluginApplicationLoader
 * logs through; only the called members, written over android.util.Log.
 */
package applog.core.util.log;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
