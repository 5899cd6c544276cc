/*
 * Checks that Utility.init gathers the ids, report URL and product from the phone and the manifest
 * meta-data, and the order in which the supply is chosen. Each test starts from reset statics,
 * because Utility keeps what it reads in static fields.
 */
package com.baidu.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.baidu.tiny.BuildConfig;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private final Bundle meta = new Bundle();
    private ShadowTelephonyManager tm;

    @Before
    public void setUp() throws Exception {
        // meta is installed as the package meta-data once; tests add keys to this same bundle and
        // call init again so the keys are read.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName())
                .applicationInfo.metaData = meta;
        tm = shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
        // ANDROID_ID "a1b2" is the id behind every expected CUID below.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        reset();
    }

    @After
    public void tearDown() throws Exception {
        // BuildConfig.SDK_CHANNEL is a static that outlives the test, so it is cleared as well.
        BuildConfig.SDK_CHANNEL = null;
        reset();
    }

    // back to the statics of a fresh process
    static void reset() throws Exception {
        for (Field f : Utility.class.getDeclaredFields()) {
            // Final statics are left alone. Booleans go back to false, mProduct and mReportUrl to
            // their defaults, and all others to null, so a static of another primitive type would
            // need its own case here.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false
                        : f.getName().equals("mProduct") ? Utility.DEFAULT_PRODUCT
                        : f.getName().equals("mReportUrl") ? Utility.DEFAULT_REPORT_URL : null);
            }
        }
    }

    private static String cuid(String id, String device, String sim) {
        // Rebuilds the expected CUID: the id hash forms the high word, and the device and sim
        // hashes form the upper and lower halves of the low word. The mask stops a negative sim
        // hash from sign-extending; a sim hash of -1 without it would set all 64 low bits and wipe
        // out the device part.
        return new UUID(id.hashCode(), ((long) device.hashCode() << 32) | (sim.hashCode() & 0xffffffffL)).toString();
    }

    @Test
    public void initGathersTheIdentityAndTheSettings() throws Exception {
        tm.setDeviceId("8640017");
        tm.setSimSerialNumber("8986001");
        String url = "aHR0cDovLzEyNy4wLjAuMTo4MDgwL3I="; // http://127.0.0.1:8080/r
        // The URL is expected back from getReportUrl exactly as stored, still encoded.
        meta.putString("ROO_SDK_REPORT_URL", url);
        meta.putString("ROO_SDK_PRODUCT", "prod1");

        Utility.init(ctx);

        assertEquals(cuid("a1b2", "8640017", "8986001"), Utility.getCuid());
        assertEquals("8640017", Utility.getDeviceId());
        assertEquals(url, Utility.getReportUrl());
        assertEquals("prod1", Utility.getProduct());
        // The MAC is compared only where this file exists on the machine running the test, against
        // its trimmed contents.
        File eth0 = new File("/sys/class/net/eth0/address");
        if (eth0.exists()) {
            assertEquals(new String(Files.readAllBytes(eth0.toPath())).trim(), Utility.getMacId());
        }
    }

    @Test
    public void withoutPhonePermissionTheIdsComeFromAndroidId() {
        // Without phone-state permission, both the device id and the device part of the CUID fall
        // back to ANDROID_ID.
        tm.setReadPhoneStatePermission(false);

        Utility.init(ctx);

        assertEquals("a1b2", Utility.getDeviceId());
        assertEquals(cuid("a1b2", "a1b2", "123456"), Utility.getCuid());
    }

    private String supplyAfterInit(boolean debuggable) throws Exception {
        reset();
        ApplicationInfo info = ctx.getApplicationInfo();
        info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE
                : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
        // Runs init again after the reset, so the supply is worked out afresh from the current
        // meta-data and debuggable flag.
        Utility.init(ctx);
        return Utility.autoGetSupply(ctx);
    }

    @Test
    public void supplyIsTinyThenSdkThenDebugThenChannel() throws Exception {
        // Each step keeps the keys added before it, so each assertion shows the newer source
        // winning: the channel, then debuggable "app_test", then the SDK supply id, then
        // BuildConfig.SDK_CHANNEL.
        assertEquals("", supplyAfterInit(false));
        assertFalse(Utility.isTestChannel(ctx));

        meta.putString("CHANNEL", "ch1");
        assertEquals("ch1", supplyAfterInit(false));

        assertEquals("app_test", supplyAfterInit(true));
        assertTrue(Utility.isTestChannel(ctx));

        meta.putString("ROO_SDK_SUPPLYID", "sdk1");
        meta.putString("ROO_SDK_VERSION", "2.1");
        assertEquals("sdk1", supplyAfterInit(true));
        assertTrue(Utility.isSdk());
        assertEquals("2.1", Utility.getSdkVersionName());

        BuildConfig.SDK_CHANNEL = "tiny1";
        assertEquals("tiny1", supplyAfterInit(true));
    }
}
