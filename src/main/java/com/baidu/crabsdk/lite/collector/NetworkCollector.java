/*
 * Describes the active network: init keeps the application context, and getNetworkInfo gives the
 * connected network's type and subtype, "NONE" when there is none, or "N/A" before init or on
 * failure.
 */
package com.baidu.crabsdk.lite.collector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.crabsdk.lite.util.Logger;

/**
 * 网络: the type of the active network ("WIFI", "MOBILE LTE", ...), "NONE" when offline.
 */
public class NetworkCollector {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The active connected network of the context, or null. */
    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service gives null, which callers treat as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none.
        return info != null && info.isConnected() ? info : null;
    }

    public static String getNetworkInfo(String pkg) {
        if (sContext == null) {
            return "N/A";
        }
        try {
            NetworkInfo info = getActiveNetwork(sContext);
            if (info == null) {
                return "NONE";
            }
            int type = info.getType();
            // Wi-Fi and mobile get fixed names; any other type uses the platform's own type name.
            String name = type == ConnectivityManager.TYPE_WIFI ? "WIFI"
                    : type == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : info.getTypeName();
            // Example: a mobile network with subtype "LTE" gives "MOBILE LTE"; a null subtype
            // leaves the type name alone.
            return info.getSubtypeName() == null ? name : name + " " + info.getSubtypeName();
        } catch (Exception e) {
            Logger.error(pkg, "getNetworkInfo error!", e);
            // Any failure, such as a SecurityException from the connectivity service, gives "N/A"
            // rather than a network name.
            return "N/A";
        }
    }
}
