/*
 * Tracks device connectivity through a single shared enum instance, and also offers static helpers
 * that query ConnectivityManager directly. init stores the context, reads the initial Wi-Fi state
 * and registers a receiver for connectivity broadcasts. Each handled broadcast updates mState,
 * mOtherNetworkInfo and mIsWifi and posts a NetStatusEvent on the default EventBus. The static
 * checks (checkIsConnected, getNetworkType, getWifiName) read system state on every call and
 * ignore the instance fields, while getState, isWifi and getOtherNetworkInfo return what the last
 * broadcast left behind. init must run before anything else on INSTANCE, and stopListening clears
 * the stored context.
 */
package com.baidu.common.network;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.common.log.BDLog;

import org.greenrobot.eventbus.EventBus;

/**
 * 提供网络状态获取，状态回调支持单例
 */
public enum  NetStatus {
    /**
     * 使用该单例必须先调用NetStatus.INSTANCE.init(context)
     */
    @SuppressLint("StaticFieldLeak")
    INSTANCE;

    private static final String TAG = "NetStatus";
    private static final boolean DBG = true;
    /**
     * Codes returned by getNetworkType, each paired with the name getNetworkTypeName maps it to;
     * any code outside this set becomes UNKNOWN.
     */
    public static final int NETWORK_TYPE_2G = 1;
    public static final String NETWORK_TYPE_2G_NAME = "2G";
    public static final int NETWORK_TYPE_3G = 2;
    public static final String NETWORK_TYPE_3G_NAME = "3G";
    public static final int NETWORK_TYPE_4G = 3;
    public static final String NETWORK_TYPE_4G_NAME = "4G";
    public static final int NETWORK_TYPE_WIFI = 999;
    public static final String NETWORK_TYPE_WIFI_NAME = "WIFI";
    public static final int NETWORK_TYPE_ETH0 = 888;
    public static final String NETWORK_TYPE_ETH0_NAME = "ETH0";
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final String NETWORK_TYPE_UNKNOWN_NAME = "UNKNOWN";

    /**
     * Wi-Fi state cached at init and refreshed after each handled broadcast; only isWifi reads it.
     */
    private  boolean mIsWifi = false;
    /**
     * Used to register and unregister the receiver and by getNetworkTypeName; set by init and
     * startListening, cleared by stopListening.
     */
    private Context mContext;

    private ConnectivityBroadcastReceiver mReceiver;

    public enum State {
        UNKNOWN,
        CONNECTED,
        NOT_CONNECTED
    }
    /**
     * UNKNOWN from init until the first accepted broadcast, then CONNECTED or NOT_CONNECTED
     * depending on the no-connectivity extra.
     */
    private State mState;

    /**
     * Keeps register and unregister paired so each happens once, and makes the receiver ignore any
     * broadcast delivered while it is false.
     */
    private boolean mListening;

    /**
     * Other-network extra from the latest connected broadcast; null after a disconnect broadcast
     * or stopListening.
     */
    private NetworkInfo mOtherNetworkInfo;
    /**
     * Set once and never reset, so a second init is a no-op even after stopListening;
     * startListening is the way to resume.
     */
    private boolean isInit = false;

    /**
     * The receiver has to exist before startListening registers it, so the first call on INSTANCE
     * must go through here.
     */
    public void init(Context context) {
        if (isInit) {
            BDLog.i(TAG, "NetStatus has already inited..");
            return;
        }

        isInit = true;
        mState = State.UNKNOWN;
        mReceiver = new ConnectivityBroadcastReceiver();
        mContext = context;
        mIsWifi = checkIsWifiConnected(mContext);

        startListening(mContext);
    }

    /**
     * Turns each accepted broadcast into a new mState and other-network snapshot, posts the event,
     * then refreshes the cached Wi-Fi flag.
     */
    private class  ConnectivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            // A null action is handled like a connectivity broadcast; other actions, or anything
            // arriving after stopListening, fall to the warning branch.
            if ((action == null || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) && mListening) {
                boolean noConnectivity = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (noConnectivity) {
                    mOtherNetworkInfo = null;
                    mState = State.NOT_CONNECTED;
                } else {
                    Log.i(TAG, "有网！！！");
                    mState = State.CONNECTED;
                    mOtherNetworkInfo = intent
                            .getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
                }
                // The event carries a fresh query of the active network rather than mState, so
                // subscribers see what ConnectivityManager reports at that moment.
                EventBus.getDefault().post(new NetStatusEvent(checkIsConnected(context)));
                if (DBG) {
                    Log.i(TAG, "onReceive(): mOtherNetworkInfo = "
                            + (mOtherNetworkInfo == null ? "[none]" : (mOtherNetworkInfo
                            + " noConn="
                            + noConnectivity)) + " mState=" + mState.toString());
                }
                // Refreshed only after posting, so a subscriber that reads isWifi while handling
                // the event may still see the previous value.
                mIsWifi = checkIsWifiConnected(mContext);
            } else {
                Log.w(TAG, "onReceived() called with " + mState.toString() + " and " + intent);
            }


        }
    }

    /**
     * Immutable payload posted on the default EventBus after each handled broadcast.
     */
    public static class NetStatusEvent {
        private final boolean bConnected;
        public NetStatusEvent(boolean bIsConnected) {
            bConnected = bIsConnected;
        }
        public boolean isConnected() {
            return bConnected;
        }
    }

    /**
     * Counts a Wi-Fi network that is still connecting, unlike checkIsWifiConnected, which requires
     * it to be fully connected; a missing service gives false.
     */
    public static boolean checkIsWifi(Context mContext) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager == null) {
            return false;
        } else {
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return (mWiFiNetworkInfo != null) && (mWiFiNetworkInfo.isConnectedOrConnecting());
        }
    }

    /**
     * Any exception while fetching the service, or a missing service, yields false.
     */
    public static boolean checkIsWifiConnected(Context context) {
        ConnectivityManager cm;
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Reports whether the active network of any type is connected; a null context, no active
     * network or any exception gives false, the exception being logged.
     */
    public static boolean checkIsConnected(Context context) {
        if (context == null) {
            return false;
        }

        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                return activeNetwork.isConnected();
            }
        } catch (Exception e) {
            BDLog.w(TAG, e.toString());
        }
        return false;
    }

    public State getState() {
        return mState;
    }


    /**
     * Wi-Fi and Ethernet map to their own codes and mobile is graded by subtype, so a mobile
     * network with LTE subtype returns NETWORK_TYPE_4G; no usable network or any other type gives
     * NETWORK_TYPE_UNKNOWN.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo network = getCurrentNetworkInfo(context);
        if (network != null) {
            if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_TYPE_WIFI;
            }

            if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = network.getSubtype();
                return getMobileNetworkClass(subType);
            }

            if (network.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return NETWORK_TYPE_ETH0;
            }
        }
        return NETWORK_TYPE_UNKNOWN;
    }

    /**
     * Locks on the class object so concurrent start and stop calls cannot register or unregister
     * twice; a repeat call while already listening keeps the earlier context.
     */
    public void startListening(Context context) {
        synchronized (NetStatus.class) {
            if (!mListening) {
                mContext = context;
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(mReceiver, filter);
                mListening = true;
            }
        }
    }

    /**
     * Unregisters through the stored context, the one used to register, then clears it along with
     * the cached other-network info.
     */
    public void stopListening() {
        synchronized (NetStatus.class) {
            if (mListening) {
                mContext.unregisterReceiver(mReceiver);
                mContext = null;
                mOtherNetworkInfo = null;
                mListening = false;
            }
        }
    }

    public NetworkInfo getOtherNetworkInfo() {
        return mOtherNetworkInfo;
    }

    public boolean isWifi() {
        return mIsWifi;
    }


    /**
     * Maps getNetworkType on the stored context to a display name, for example a Wi-Fi network
     * yields WIFI; it depends on the context set by init or startListening, and gives UNKNOWN
     * after stopListening.
     */
    public String getNetworkTypeName() {
        String name = NETWORK_TYPE_UNKNOWN_NAME;
        switch (getNetworkType(mContext)) {
            case NETWORK_TYPE_2G:
                name = NETWORK_TYPE_2G_NAME;
                break;
            case NETWORK_TYPE_3G:
                name = NETWORK_TYPE_3G_NAME;
                break;
            case NETWORK_TYPE_4G:
                name = NETWORK_TYPE_4G_NAME;
                break;
            case NETWORK_TYPE_WIFI:
                name = NETWORK_TYPE_WIFI_NAME;
                break;
            case NETWORK_TYPE_ETH0:
                name = NETWORK_TYPE_ETH0_NAME;
                break;
            case NETWORK_TYPE_UNKNOWN:
                name = NETWORK_TYPE_UNKNOWN_NAME;
                break;
            default:
                name = NETWORK_TYPE_UNKNOWN_NAME;
                break;
        }

        return name;
    }

    /**
     * Returns the active network only when it is connected or connecting, otherwise null; a null
     * context gives null.
     */
    public static NetworkInfo getCurrentNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = cm.getActiveNetworkInfo();
        return network == null || !network.isConnectedOrConnecting() ? null : network;
    }

    /**
     * Strips the first and last characters of the active network's extra info, expected to be a
     * quoted SSID: Home wrapped in quotes (6 characters) yields Home. Returns null when Wi-Fi is
     * not connected, there is no active network, or the extra info is null or at most two
     * characters.
     */
    public static String getWifiName(Context context) {
        String wifiName = null;
        if (checkIsWifiConnected(context)) {
            NetworkInfo networkInfo = getCurrentNetworkInfo(context);
            if (networkInfo != null) {
                String result = networkInfo.getExtraInfo();
                if (result != null && result.length() > 2) {
                    // strip the surrounding quotes
                    String name = result.substring(1, result.length() - 1);
                    if (!name.isEmpty()) {
                        wifiName = name;
                    }
                }
            }
        }
        return wifiName;
    }

    /**
     * Groups TelephonyManager subtypes into the 2G, 3G and 4G codes; LTE is the only subtype
     * graded 4G, and any unlisted subtype returns NETWORK_TYPE_UNKNOWN.
     */
    private static int getMobileNetworkClass(int subType) {
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_TYPE_2G;
            default:
                return NETWORK_TYPE_UNKNOWN;
        }
    }
}
