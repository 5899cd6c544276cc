/*
 * Checks SysUtil against Robolectric's shadow Wi-Fi manager and StatFs. The first test saves an
 * open network and a WPA-PSK network, then shows that getWifiEncryType reports the security of the
 * saved network whose id matches the connection, and null when no saved id matches. The second
 * test shows that total ROM size is cached after its first read while available size is read
 * afresh each time.
 */
package com.baidu.common.sys;

import static android.net.wifi.WifiConfiguration.KeyMgmt.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.*;
import android.os.Environment;
import java.lang.reflect.Field;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SysUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static WifiConfiguration config(String ssid, int keyMgmt) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.allowedKeyManagement.set(keyMgmt);
        return config;
    }

    @Test
    public void wifiEncryptionOfCurrentNetwork() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.addNetwork(config("\"Cafe\"", NONE));
        int home = wifi.addNetwork(config("\"Home\"", WPA_PSK));
        WifiInfo current = ShadowWifiInfo.newInstance();
        // The SSID is given without the quotes the saved config uses, and the network id is what
        // ties the connection to the saved "Home" entry.
        shadowOf(current).setSSID("Home");
        shadowOf(current).setNetworkId(home);
        shadowOf(wifi).setConnectionInfo(current);
        assertEquals("psk", SysUtil.getWifiEncryType(app));
        shadowOf(current).setNetworkId(home + 7); // same name, not that saved network
        assertNull(SysUtil.getWifiEncryType(app));
    }

    @Test
    public void romAvailableFreshTotalKept() throws Exception {
        Field f = SysUtil.class.getDeclaredField("hadGetRom");
        f.setAccessible(true);
        // Clearing hadGetRom makes getRomTotalSize read StatFs in this test instead of returning a
        // value cached by an earlier one.
        f.setBoolean(null, false);
        String data = Environment.getDataDirectory().getPath();
        ShadowStatFs.registerStats(data, 1000, 600, 250);
        // ShadowStatFs reports 4096-byte blocks, so 1000 blocks give 4096000 bytes.
        assertEquals(1000L * 4096, SysUtil.getRomTotalSize());
        ShadowStatFs.registerStats(data, 2000, 600, 100);
        assertEquals(100L * 4096, SysUtil.getRomAvailableSize());
        // Total stays at 1000 blocks although 2000 are now registered, because the first value is
        // cached; available already shows the new 100 blocks.
        assertEquals(1000L * 4096, SysUtil.getRomTotalSize());
    }
}
