package com.baidu.common.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SysUtilTest {
    private Application app;

    @Before
    @After
    public void forget() throws Exception {
        for (String name : new String[] {"hadGetRom", "hadGetRam"}) {
            Field f = SysUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setBoolean(null, false);
        }
        app = RuntimeEnvironment.getApplication();
    }

    private static WifiConfiguration network(String ssid, int keyMgmt) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.allowedKeyManagement.set(keyMgmt);
        return config;
    }

    @Test
    public void wifiEncryptionOfCurrentNetwork() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertNull(SysUtil.getWifiEncryType(app));
        wifi.addNetwork(network("\"Cafe\"", WifiConfiguration.KeyMgmt.NONE));
        int home = wifi.addNetwork(network("\"Home\"", WifiConfiguration.KeyMgmt.WPA_PSK));
        WifiInfo current = ShadowWifiInfo.newInstance();
        shadowOf(current).setSSID("Home");
        shadowOf(current).setNetworkId(home);
        shadowOf(wifi).setConnectionInfo(current);
        assertEquals("psk", SysUtil.getWifiEncryType(app));
        // same name, other saved network: no match
        shadowOf(current).setNetworkId(home + 7);
        assertNull(SysUtil.getWifiEncryType(app));
    }

    @Test
    public void securityRules() {
        WifiConfiguration both = network("a", WifiConfiguration.KeyMgmt.WPA_PSK);
        both.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        assertEquals("psk", SysUtil.getSecurity(both));
        assertEquals("eap", SysUtil.getSecurity(network("a", WifiConfiguration.KeyMgmt.IEEE8021X)));
        WifiConfiguration wep = network("a", WifiConfiguration.KeyMgmt.NONE);
        assertEquals("none", SysUtil.getSecurity(wep));
        wep.wepKeys[0] = "\"secret\"";
        assertEquals("wep", SysUtil.getSecurity(wep));
    }

    @Test
    public void romSizesAvailableFreshTotalKept() {
        String data = Environment.getDataDirectory().getPath();
        ShadowStatFs.registerStats(data, 1000, 600, 250);
        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, SysUtil.getRomAvailableSize());
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, SysUtil.getRomTotalSize());
        ShadowStatFs.registerStats(data, 2000, 600, 100);
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, SysUtil.getRomAvailableSize());
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, SysUtil.getRomTotalSize());
    }

    @Test
    public void memorySizes() throws Exception {
        assertEquals(0, SysUtil.getMemoryTotalSize(null));
        String first;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            first = reader.readLine();
        }
        long kb = Long.parseLong(first.replaceAll("[^0-9]", ""));
        assertEquals(kb * 1024, SysUtil.getMemoryTotalSize(app));

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 123456789L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(123456789L, SysUtil.getMemoryAvailableSize(app));
    }
}
