/*
 * Reports the Wi-Fi security type and storage and memory sizes. Totals for the data partition and
 * for RAM are computed once and kept in static fields with flags, while available sizes are read
 * fresh on every call. The security type comes from matching the current connection to a saved
 * network and reading that network's key management settings.
 */
package com.baidu.common.sys;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.baidu.common.log.BDLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public final class SysUtil {

    private static final String TAG = "SysUtil";
    
    /**
     * Each flag marks its size as computed; the -1 values are only held before that first
     * computation.
     */
    private static boolean hadGetRom = false;
    private static boolean hadGetRam = false;
    private static long romSize = -1;
    private static long ramSize = -1;

    private SysUtil() {
    }

    /**
     * Returns null when there are no saved networks or none matches. A match needs the SSIDs to be
     * equal once quotes are stripped, so the quoted and unquoted forms of Home are equal, and the
     * network ids must be the same.
     */
    public static String getWifiEncryType(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
        if (wifiConfigs == null) {
            return null;
        }
        for (WifiConfiguration wifiConfig : wifiConfigs) {
            String ssid = wifiConfig.SSID;
            String curSsid;
            if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(curSsid = wifiInfo.getSSID())
                    && curSsid.replace("\"", "").equals(ssid.replace("\"", ""))
                    && wifiInfo.getNetworkId() == wifiConfig.networkId) {
                return getSecurity(wifiConfig);
            }
        }
        return null;
    }

    /**
     * The checks are ordered: PSK wins over EAP or 802.1X. WEP is reported only when the first WEP
     * key is non-null, otherwise none.
     */
    static String getSecurity(WifiConfiguration config) {

        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {

            return "psk";
        }

        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {

            return "eap";
        }

        return (config.wepKeys[0] != null) ? "wep" : "none";
    }

    public static long getRomAvailableSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Available bytes are block count times block size; for example, 1000 blocks of 4096 bytes
        // gives 4096000. The long block-count call is used from JELLY_BEAN_MR2 on.
        long blockSize = stat.getBlockSize();
        long availableBlocks = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            availableBlocks = stat.getAvailableBlocks();
        }
        return availableBlocks * blockSize;
    }

    /**
     * Cached after the first call, so it keeps reporting the data partition size seen at that
     * time.
     */
    public static long getRomTotalSize() {
        if (hadGetRom) {
            return romSize;
        }
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBlocks = stat.getBlockCountLong();
        } else {
            totalBlocks = stat.getBlockCount();
        }
        romSize = totalBlocks * blockSize;
        hadGetRom = true;
        return romSize;
    }

    /**
     * A null context returns 0 without caching anything.
     */
    public static long getMemoryTotalSize(Context context) {
        if (context == null) {
            return 0;
        }
        if (hadGetRam) {
            return ramSize;
        }
        String memTotalStr = null;
        try {
            // Takes the second whitespace-separated field of the first meminfo line; for example,
            // MemTotal: 3891234 kB gives 3891234.
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            // meminfo 第一项就是total
            memTotalStr = localBufferedReader.readLine().split("\\s+")[1];
            localBufferedReader.close();
        } catch (Exception e) {
            BDLog.w(TAG, e.toString());
        }
        // If opening, reading or splitting the file failed, the total comes from ActivityManager
        // instead.
        if (memTotalStr == null) {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            ramSize = mi.totalMem;
        } else {
            // The kB figure is scaled to bytes, for example 3891234 * 1024 = 3984623616.
            ramSize = Long.valueOf(memTotalStr) * 1024;
        }
        hadGetRam = true;
        return ramSize;
    }
    
    /**
     * Not cached: each call reads the current available memory from ActivityManager.
     */
    public static long getMemoryAvailableSize(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }
}
