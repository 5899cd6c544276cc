/*
 * Tests NetStatus: its single INSTANCE listens for connectivity broadcasts once init is called and
 * posts a NetStatusEvent on the default EventBus for each one. It keeps the current state and
 * Wi-Fi flag, and stops posting after stopListening. The static helpers classify the active
 * network and read the Wi-Fi name. setUp clears the instance's private flags and subscribes this
 * test object. The active helper installs a shadow NetworkInfo, and the broadcast helper sends the
 * intent and idles the main looper so the receiver runs first.
 */
package com.baidu.common.network;

import static android.net.ConnectivityManager.*;
import static android.net.NetworkInfo.State.*;
import static com.baidu.common.network.NetStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;
import android.os.Looper;
import android.telephony.TelephonyManager;
import java.lang.reflect.Field;
import java.util.*;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NetStatusTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ShadowConnectivityManager cm = shadowOf(ctx.getSystemService(ConnectivityManager.class));
    /**
     * Collects each event's connected flag in the order the events were posted.
     */
    private final List<Boolean> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (String name : new String[] {"isInit", "mListening"}) { // one instance for the run
            Field f = NetStatus.class.getDeclaredField(name);
            f.setAccessible(true);
            // Clearing isInit and mListening lets init register its receiver again in each test.
            f.set(INSTANCE, false);
        }
        // Subscribing after the reset, and unsubscribing in tearDown, keeps one test's events out
        // of another's list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void on(NetStatusEvent e) {
        events.add(e.isConnected());
    }

    private void active(int type, int sub, NetworkInfo.State s, String extra) {
        // The detailed state is found by the State's name, which works for the CONNECTED,
        // CONNECTING and DISCONNECTED values used here. The network is marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(s.name()), type, sub, true, s);
        shadowOf(info).setExtraInfo(extra);
        // The info is set both for its type and as the active network, so lookups by either route
        // see it.
        cm.setNetworkInfo(type, info);
        cm.setActiveNetworkInfo(info);
    }

    private void broadcast(NetworkInfo.State s) {
        active(TYPE_WIFI, 0, s, null);
        // EXTRA_NO_CONNECTIVITY is true only for DISCONNECTED. Idling the main looper delivers the
        // broadcast before the next assertion.
        ctx.sendBroadcast(new Intent(CONNECTIVITY_ACTION).putExtra(EXTRA_NO_CONNECTIVITY, s == DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastPostsEventAndKeepsState() {
        INSTANCE.init(ctx);
        broadcast(CONNECTED);
        // One connected Wi-Fi broadcast gives a single true event, the CONNECTED state and the
        // Wi-Fi flag set.
        assertEquals("[true] CONNECTED wifi:true", events + " " + INSTANCE.getState() + " wifi:" + INSTANCE.isWifi());
        broadcast(DISCONNECTED);
        // The disconnect adds a false event and clears both the state and the Wi-Fi flag.
        assertEquals("[true, false] NOT_CONNECTED wifi:false", events + " " + INSTANCE.getState() + " wifi:" + INSTANCE.isWifi());
        INSTANCE.stopListening();
        broadcast(CONNECTED);
        // After stopListening, a further broadcast posts nothing.
        assertEquals(2, events.size());
        assertEquals(NETWORK_TYPE_UNKNOWN_NAME, INSTANCE.getNetworkTypeName()); // no context now
    }

    @Test
    public void staticChecks() {
        active(TYPE_ETHERNET, 0, CONNECTED, null);
        // Ethernet maps to NETWORK_TYPE_ETH0.
        assertEquals(NETWORK_TYPE_ETH0, getNetworkType(ctx));
        active(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, CONNECTED, null);
        // A mobile network with the LTE subtype maps to NETWORK_TYPE_4G.
        assertEquals(NETWORK_TYPE_4G, getNetworkType(ctx));
        active(TYPE_WIFI, 0, CONNECTED, "\"Home\"");
        assertEquals(NETWORK_TYPE_WIFI, getNetworkType(ctx));
        // The name comes from the network's extra info with its surrounding quotes removed.
        assertEquals("Home", getWifiName(ctx));
        active(TYPE_WIFI, 0, CONNECTING, "\"Home\""); // current, Wi-Fi to checkIsWifi, not connected
        assertEquals(NETWORK_TYPE_WIFI, getNetworkType(ctx));
        assertTrue(checkIsWifi(ctx));
        assertFalse(checkIsWifiConnected(ctx) || checkIsConnected(ctx) || checkIsConnected(null));
        // A Wi-Fi network that is only connecting still counts as Wi-Fi. Every connected check is
        // false, including checkIsConnected with a null context, and no name is given.
        assertNull(getWifiName(ctx));
        active(TYPE_WIFI, 0, DISCONNECTED, null);
        // A disconnected active network gives NETWORK_TYPE_UNKNOWN.
        assertEquals(NETWORK_TYPE_UNKNOWN, getNetworkType(ctx));
    }
}
