/*
 * Tests LocationUtils.initLocation2 against Robolectric's location manager. A last known fix from
 * the network provider is preferred over GPS. It is stored through SharedPreferenceUtil as
 * "lat,lon" rounded to two decimals and kept once stored. With no fix, a single update is awaited
 * on the main looper and the listener is then removed. setUp reloads the preference cache and
 * turns both providers off, so each test enables only what it uses.
 */
package com.baidu.common.location;

import static android.location.LocationManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.file.SharedPreferenceUtilTest;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private ShadowLocationManager lm;

    @Before
    public void setUp() throws Exception {
        // Reloads the cached preferences so the stored LOCATION seen by the test matches what is
        // in storage.
        SharedPreferenceUtilTest.reinit();
        lm = shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(NETWORK_PROVIDER, false);
        lm.setProviderEnabled(GPS_PROVIDER, false);
    }

    /**
     * Builds a fix that carries only a provider, a latitude and a longitude.
     */
    private static Location at(String provider, double lat, double lon) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    private static String stored() {
        return SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.LOCATION, null);
    }

    @Test
    public void oncePreferredProviderHasAFixItIsStoredRoundedAndKept() {
        LocationUtils.initLocation2(ctx); // no provider
        // With both providers off, nothing is stored.
        assertNull(stored());

        lm.setProviderEnabled(NETWORK_PROVIDER, true);
        lm.setProviderEnabled(GPS_PROVIDER, true);
        lm.setLastKnownLocation(NETWORK_PROVIDER, at(NETWORK_PROVIDER, 39.9087, 116.39723));
        // Both providers are on with different fixes. The stored value comes from the network fix,
        // so network wins over GPS.
        lm.setLastKnownLocation(GPS_PROVIDER, at(GPS_PROVIDER, 31.23, 121.47));

        LocationUtils.initLocation2(ctx);
        // 39.9087 rounds to 39.91, and 116.39723 rounds to 116.40, which is written without its
        // trailing zero as 116.4.
        assertEquals("39.91,116.4", stored());

        lm.setLastKnownLocation(NETWORK_PROVIDER, at(NETWORK_PROVIDER, 22.54, 114.05));
        LocationUtils.initLocation2(ctx);
        // A newer network fix does not replace the location already stored.
        assertEquals("39.91,116.4", stored());
    }

    @Test
    public void withoutAFixTheFirstUpdateIsStoredOnce() throws Exception {
        lm.setProviderEnabled(GPS_PROVIDER, true);

        Thread caller = new Thread(() -> LocationUtils.initLocation2(ctx)); // has no Looper
        caller.start();
        caller.join();
        assertNull(stored());
        // The update reaches the listener only when the main looper is idled, so the listener was
        // registered on the main looper although the calling thread had none.
        lm.simulateLocation(at(GPS_PROVIDER, 31.2304, 121.4737));
        shadowOf(Looper.getMainLooper()).idle();

        // 31.2304 and 121.4737 round to 31.23 and 121.47. The empty listener list shows the
        // listener was removed after this first update.
        assertEquals("31.23,121.47", stored());
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }
}
