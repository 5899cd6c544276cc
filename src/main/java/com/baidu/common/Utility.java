/*
 * Gathers and caches device and package identity for reporting: version name, model, channel
 * (supply) ids, a derived cuid, MAC address, device id, product name and report URL. init must run
 * first with a non-null Context; it stores the context used by wakeup, reads the debug flag and
 * manifest metadata, resolves the supply, then computes the cuid, MAC and device id. A non-null
 * cuid marks init as done, and later calls return at once. Most getters fill a static field on
 * their first successful call and return that cached value afterwards. Plain getters such as
 * getCuid, getMacId and getDeviceId return null until init has run.
 */
package com.baidu.common;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.common.file.QuietlyClose;
import com.baidu.common.log.BDLog;
import com.baidu.common.process.ProcessUtil;
import com.baidu.common.reflect.Refleter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Utility {
    private static final String TAG = "Utility";
    /**
     * Returned by getReportUrl unless init finds a non-empty ROO_SDK_REPORT_URL metadata entry.
     */
    public static final String DEFAULT_REPORT_URL = "aHR0cHM6Ly9vdGEuYmFpZHUuY29tL2FwaS9yZXBvcnQ=";
    public static final String DEFAULT_PRODUCT = "tvsafe";
    /**
     * Replaced during init only by a non-empty ROO_SDK_PRODUCT metadata entry.
     */
    private static String mProduct = DEFAULT_PRODUCT;
    private static String mReportUrl = DEFAULT_REPORT_URL;
    /**
     * Null means not yet found. If the metadata has no ROO_SDK_SUPPLYID entry it stays null and
     * the lookup repeats; a lookup failure stores an empty string, which stops later lookups.
     */
    private static String mSdkSupplyId;
    private static String tvVersion;
    private static String model;
    private static String mSdkVersion;
    /**
     * Assigned only by init; wakeup dereferences it, so calling wakeup before init fails and the
     * failure is only logged.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appCtx;
    //包名下的tiny渠道号
    private static String mTinySupplyId;
    //包名下的渠道号
    private static String mSupply;
    private static String mCuid;
    private static String wlanMac;
    private static String ethMac;
    private static String systemVersion;
    private static String mMac;
    private static final String DEFAULTMAC = "02:00:00:00:00:00";
    /**
     * Written under the class lock by init and setDeviceId, and volatile so other threads see the
     * latest value.
     */
    private static volatile String mDeviceId;
    /**
     * Set true once a non-empty SDK supply id is seen, either in getSdkSupplyId or during init.
     */
    private static boolean isSdk;
    private static boolean isDebug;

    private Utility() {

    }

    /**
     * Caches the package versionName once a lookup succeeds. If the package info cannot be found,
     * nothing is cached, the call returns null and the next call tries again.
     */
    public static String getTvVersion(Context ctx) {
        if (TextUtils.isEmpty(tvVersion)) {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(ctx.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                BDLog.w(TAG, e.toString());
            }
            if (info != null) {
                tvVersion = info.versionName;
            }
        }
        return tvVersion;
    }

    /**
     * Uses the brand as prefix, or the manufacturer when the brand is empty, with no separator;
     * for example, brand Foo and model X1 give FooX1.
     */
    public static String getModel() {
        if (TextUtils.isEmpty(model)) {
            if (TextUtils.isEmpty(Build.BRAND)) {
                model = Build.MANUFACTURER + Build.MODEL;
            } else {
                model = Build.BRAND + Build.MODEL;
            }
        }
        return model;
    }

    @SuppressLint("WakelockTimeout")
    public static void wakeup() {
        try {
            KeyguardManager km = (KeyguardManager) appCtx.getSystemService(Context.KEYGUARD_SERVICE);
            final KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
            kl.disableKeyguard();
            int brightPower = PowerManager.FULL_WAKE_LOCK | PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP;

            PowerManager pm = (PowerManager) appCtx.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(brightPower, "bright");
            wl.acquire();
            wl.release();
        } catch (Exception e) {
            BDLog.e(TAG, e.toString());
        }
    }

    public static String getSdkSupplyId() {
        return mSdkSupplyId;
    }

    /**
     * Reads ROO_SDK_SUPPLYID and ROO_SDK_VERSION together, so getSdkVersionName has a value only
     * after this has run. A non-empty id marks the build as SDK.
     */
    public static String getSdkSupplyId(Context context) {
        if (mSdkSupplyId == null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                BDLog.i(TAG, "applicaionid : " + context.getPackageName());
                if (appInfo.metaData != null) {
                    mSdkSupplyId = appInfo.metaData.getString("ROO_SDK_SUPPLYID");
                    mSdkVersion = appInfo.metaData.getString("ROO_SDK_VERSION");
                }
            } catch (Exception e) {
                mSdkSupplyId = "";
                mSdkVersion = "";
            }
            if (!TextUtils.isEmpty(mSdkSupplyId)) {
                isSdk = true;
            }
        }
        return mSdkSupplyId;
    }

    @SuppressWarnings("MissingPermission")
    @SuppressLint("HardwareIds")
    private static String getDeviceId(Context context) {
        String deviceId;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "ddeviceid";
        }
        return deviceId;
    }

    /**
     * Returns the id stored by init or setDeviceId, or null before either has run.
     */
    public static String getDeviceId() {
        synchronized (Utility.class) {
            return mDeviceId;
        }
    }

    @SuppressWarnings("MissingPermission")
    @SuppressLint("HardwareIds")
    private static String getSimSerialNumber(Context context) {
        String simSerialNumber = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            simSerialNumber = telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            BDLog.e(TAG, e.toString());
        }

        if (TextUtils.isEmpty(simSerialNumber)) {
            simSerialNumber = "123456";
        }
        return simSerialNumber;
    }

    @SuppressLint("HardwareIds")
    public static void setDeviceId(Context context) {
        synchronized (Utility.class) {
            if (mDeviceId == null) {
                synchronized (Utility.class) {
                    try {
                        mDeviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    } catch (Exception e) {
                        BDLog.e(TAG, e.toString());
                    }
                    BDLog.i(TAG, "mDeviceId : " + mDeviceId);
                }
            }
        }
    }

    /**
     * Caches the first result, including the placeholder, so later calls never read the interface
     * again.
     */
    public static String getWlanMac(Context context) {
        if (wlanMac == null) {
            wlanMac = getWlan0MacAddress(context);
        }
        return wlanMac;
    }

    /**
     * Caches the first result, including the placeholder, so a missing eth0 is not checked again.
     */
    public static String getEthMac() {
        if (ethMac == null) {
            ethMac = getEthMacAddress();
        }
        return ethMac;
    }

    public static String getSystemVersion() {
        if (TextUtils.isEmpty(systemVersion)) {
            systemVersion = android.os.Build.VERSION.RELEASE;
        }
        return systemVersion;
    }

    @SuppressWarnings("MissingPermission")
    @SuppressLint("HardwareIds")
    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        // mCuid is assigned only after the identity steps below, so once it is set every later
        // init returns here.
        if (mCuid != null) {
            return;
        }
        getTinySupply();
        ProcessUtil.init(ctx);
        BDLog.i(TAG, "init");
        appCtx = ctx;
        try {
            //包名下的Debuggable标志
            ApplicationInfo appInfo = ctx.getApplicationInfo();
            // isDebug must be set before autoGetSupply runs below, because its debug branch reads
            // this flag and its result is cached for good.
            if (appInfo != null) {
                isDebug = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
            appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // autoGetSupply fixes mSupply here. When no tiny channel exists, its SDK branch also
            // loads mSdkSupplyId and mSdkVersion, which the check below reads.
            BDLog.i(TAG, "supply : " + autoGetSupply(ctx));

            BDLog.i(TAG, "applicaionid : " + ctx.getPackageName());
            if (appInfo.metaData != null) {
                String url = appInfo.metaData.getString("ROO_SDK_REPORT_URL");
                String product = appInfo.metaData.getString("ROO_SDK_PRODUCT");
                if (!TextUtils.isEmpty(product)) {
                    mProduct = product;
                }
                if (!TextUtils.isEmpty(url)) {
                    mReportUrl = url;
                }
                // mSdkSupplyId is loaded only when autoGetSupply reached its SDK branch, so when a
                // tiny channel is present isSdk stays false at this point.
                if (!TextUtils.isEmpty(mSdkSupplyId)) {
                    isSdk = true;
                    BDLog.i(TAG, "supply : " + mSdkSupplyId);
                }
            }
        } catch (Exception e) {
            BDLog.e(TAG, e.toString());
        }
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;

        tmDevice = "" + getDeviceId(ctx);
        tmSerial = "" + getSimSerialNumber(ctx);
        try {
            // Concatenating with an empty string turns a null ANDROID_ID into the text null, so
            // hashCode below never sees null.
            androidId = "" + android.provider.Settings.Secure.getString(
                    ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = "";
            BDLog.e(TAG, e.toString());
        }
        // The UUID's high 64 bits are the ANDROID_ID hash. The low 64 bits hold the device id hash
        // shifted into the upper 32 bits, ORed with the SIM serial hash in the lower 32 (masked,
        // so that a negative hash does not fill the upper half). Changing any input or this
        // formula changes every device's cuid.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        mCuid = deviceUuid.toString();
        mMac = DEFAULTMAC;
        mMac = getEthMac();
        // Tries the eth0 MAC first and falls back to the wlan0 lookup only when eth0 gave the
        // placeholder.
        if (DEFAULTMAC.equals(mMac)) {
            mMac = getWlanMac(ctx);
        }
        // A readable telephony id replaces any earlier value. If it is null or a SecurityException
        // occurs, setDeviceId below falls back to ANDROID_ID.
        if (tm != null) {
            try {
                synchronized (Utility.class) {
                    mDeviceId = tm.getDeviceId();
                }
            } catch (SecurityException e) {
                BDLog.w(TAG, e.toString());
            }
        }
        setDeviceId(ctx);
    }

    /**
     * Reads the eth0 address file in chunks of 20 characters, drops carriage returns and trims
     * what has built up after each read. A missing file returns the placeholder. An exception
     * returns whatever was trimmed before it.
     */
    private static String getEthMacAddress() {
        StringBuilder mac = new StringBuilder();
        String localMac = DEFAULTMAC;
        InputStreamReader is = null;
        try {
            char[] ch = new char[20];
            int num;
            if (new File("/sys/class/net/eth0/address").exists()) {
                is = new InputStreamReader(new FileInputStream(
                        "/sys/class/net/eth0/address"));
            } else {
                return DEFAULTMAC;
            }
            while ((num = is.read(ch)) != -1) {
                // A usual 17-character address plus newline arrives as one read of 18 characters
                // and is kept, and trim strips the newline. A full 20-character chunk that does
                // not end in a carriage return is only logged and skipped.
                if (num == ch.length && ch[ch.length - 1] != '\r') {
                    BDLog.w(TAG, "eth mac ? " + new String(ch));
                } else {
                    for (int i = 0; i < num; i++) {
                        if (ch[i] != '\r') {
                            mac.append(ch[i]);
                        }
                    }
                }
                localMac = mac.toString().trim();
            }
            return localMac;
        } catch (Exception e) {
            BDLog.w(TAG, e.toString());
        } finally {
            QuietlyClose.close(is);
        }
        return localMac;
    }


    /**
     * Asks WifiManager for the connected interface's MAC. A null info, a null or empty address, or
     * an error all give the placeholder.
     */
    private static String getWlan0ByWifiManager(Context context) {
        String res = DEFAULTMAC;
        try {
            final WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null) {
                WifiInfo info = wifiMgr.getConnectionInfo();
                res = info != null ? info.getMacAddress() : DEFAULTMAC;
            }
        } catch (Exception e) {
            BDLog.e(TAG, e.toString());
        }
        if (TextUtils.isEmpty(res)) {
            res = DEFAULTMAC;
        }
        return res;
    }

    /**
     * Looks for an interface named wlan0, ignoring case, and formats its hardware bytes as
     * upper-case hex pairs joined by colons; bytes 0A and 1B give 0A:1B. A null address ends the
     * scan, and a failed enumeration or an empty address leaves the placeholder.
     */
    private static String getWlan0ByNetworkInterface() {
        List<NetworkInterface> interfaces = null;
        try {
            interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (SocketException e) {
            BDLog.w(TAG, e.toString());
        }
        String mac = DEFAULTMAC;
        if (interfaces != null) {
            for (NetworkInterface anInterface : interfaces) {
                if (!anInterface.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] a = new byte[0];
                try {
                    a = anInterface.getHardwareAddress();
                } catch (SocketException e) {
                    BDLog.w(TAG, e.toString());
                }
                if (a == null) {
                    break;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : a) {
                    builder.append(String.format("%02X:", b));
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                mac = builder.toString();
            }
        }
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        return DEFAULTMAC;
    }

    /**
     * Parses the wlan0 address file the same way as the eth0 file, but with different fallbacks. A
     * missing file returns the placeholder at once. An empty or placeholder result after reading
     * falls back to other lookups below.
     */
    private static String getWlan0MacAddress(Context context) {
        StringBuilder mac = new StringBuilder();
        String localMac = DEFAULTMAC;
        InputStreamReader is = null;
        try {
            char[] ch = new char[20];
            int num;
            if (new File("/sys/class/net/wlan0/address").exists()) {
                is = new InputStreamReader(new FileInputStream(
                        "/sys/class/net/wlan0/address"));
            } else {
                return DEFAULTMAC;
            }
            while ((num = is.read(ch)) != -1) {
                if (num == ch.length && ch[ch.length - 1] != '\r') {
                    BDLog.w(TAG, "eth mac ? " + new String(ch));
                } else {
                    for (int i = 0; i < num; i++) {
                        if (ch[i] != '\r') {
                            mac.append(ch[i]);
                        }
                    }
                }
                localMac = mac.toString().trim();
            }
        } catch (Exception e) {
            BDLog.w(TAG, e.toString());
        } finally {
            QuietlyClose.close(is);
        }
        if (TextUtils.isEmpty(localMac) || DEFAULTMAC.equals(localMac)) {
            // From API 23 on, WifiInfo reports the fixed placeholder address, so WifiManager is
            // asked only on older releases. The interface scan is the last resort.
            if (Build.VERSION.SDK_INT < 23) {
                localMac = getWlan0ByWifiManager(context);
            }
            if (TextUtils.isEmpty(localMac) || DEFAULTMAC.equals(localMac)) {
                localMac = getWlan0ByNetworkInterface();
            }
        }
        return localMac;
    }

    /**
     * 获取通用cuid
     */
    public static String getCuid() {
        return mCuid;
    }

    /**
     * Null before init; afterwards it holds the eth0 MAC, or the wlan0 result when eth0 gave the
     * placeholder.
     */
    public static String getMacId() {
        return mMac;
    }

    /**
     * 是否是sdk版
     */
    public static boolean isSdk() {
        return isSdk;
    }

    /**
     * 是否是debug模式
     */
    public static boolean isDebug() {
        return isDebug;
    }

    public static String getProduct() {
        return mProduct;
    }

    public static String getReportUrl() {
        return mReportUrl;
    }

    /**
     * Reads the static SDK_CHANNEL field of the tiny BuildConfig class by reflection. If the class
     * or field is absent, an empty string is cached so the lookup runs only once. A null field
     * value is not cached, so the lookup repeats.
     */
    public static String getTinySupply() {
        if (mTinySupplyId == null) {
            try {
                mTinySupplyId = (String) Refleter.readField(
                        Class.forName("com.baidu.tiny.BuildConfig"), null,
                        "SDK_CHANNEL");
            } catch (Exception e) {
                BDLog.w(TAG, e.toString());
                mTinySupplyId = "";

            }
        }
        return mTinySupplyId;
    }

    /**
     * 获取渠道号
     * 其中优先级为，tiny配置渠道号》sdk渠道号》debug包》ChannelUtil渠道号
     *
     * @return 渠道号
     */
    public static String autoGetSupply(Context context) {
        // The first result is cached for good. If this runs before init has set isDebug, a debug
        // build cannot reach the app_test branch, and a later init will not change the value.
        if (mSupply == null) {
            if (!TextUtils.isEmpty(getTinySupply())) {
                mSupply = getTinySupply();
            } else if (!TextUtils.isEmpty(getSdkSupplyId(context))) {
                mSupply = getSdkSupplyId(context);

            } else if (isDebug()) {
                mSupply = "app_test";
            } else {
                mSupply = ChannelUtil.getChannel(context);
            }
        }
        return mSupply;
    }


    public static String getSdkVersionName() {
        return mSdkVersion;
    }

    /**
     * 判断是否测试渠道包
     */
    public static boolean isTestChannel(Context context) {
        // Substring match, so the app_test value given to debug builds counts as a test channel.
        return autoGetSupply(context).contains("test");
    }

    public static int getSoftId() {
        //固定的软件ID
        final int SOFT_ID = 170;
        return SOFT_ID;

    }


}
