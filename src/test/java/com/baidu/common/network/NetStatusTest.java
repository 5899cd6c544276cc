package com.baidu.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetStatusTest {
    private Context context;
    private ShadowConnectivityManager cm;
    private final List<Boolean> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // NetStatus is one enum instance for the whole run: let init run again on this test's context
        for (String name : new String[] {"isInit", "mListening"}) {
            Field f = NetStatus.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setBoolean(NetStatus.INSTANCE, false);
        }
        context = RuntimeEnvironment.getApplication();
        cm = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onNetStatus(NetStatus.NetStatusEvent event) {
        events.add(event.isConnected());
    }

    private static NetworkInfo network(int type, int subType, NetworkInfo.State state) {
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : state == NetworkInfo.State.CONNECTING
                ? NetworkInfo.DetailedState.CONNECTING : NetworkInfo.DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detailed, type, subType, true, state);
    }

    private void wifi(NetworkInfo.State state, String extra) {
        NetworkInfo info = network(ConnectivityManager.TYPE_WIFI, 0, state);
        shadowOf(info).setExtraInfo(extra);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        cm.setActiveNetworkInfo(info);
    }

    private void broadcast(boolean noConnectivity) {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityBroadcastPostsEventAndUpdatesState() {
        wifi(NetworkInfo.State.DISCONNECTED, null);
        cm.setActiveNetworkInfo(null);
        NetStatus.INSTANCE.init(context);
        assertEquals(NetStatus.State.UNKNOWN, NetStatus.INSTANCE.getState());
        assertFalse(NetStatus.INSTANCE.isWifi());

        wifi(NetworkInfo.State.CONNECTED, "\"Home\"");
        broadcast(false);
        assertEquals(1, events.size());
        assertTrue(events.get(0));
        assertEquals(NetStatus.State.CONNECTED, NetStatus.INSTANCE.getState());
        assertTrue(NetStatus.INSTANCE.isWifi());
        assertEquals(NetStatus.NETWORK_TYPE_WIFI_NAME, NetStatus.INSTANCE.getNetworkTypeName());

        wifi(NetworkInfo.State.DISCONNECTED, null);
        cm.setActiveNetworkInfo(null);
        broadcast(true);
        assertEquals(2, events.size());
        assertFalse(events.get(1));
        assertEquals(NetStatus.State.NOT_CONNECTED, NetStatus.INSTANCE.getState());
        assertFalse(NetStatus.INSTANCE.isWifi());

        NetStatus.INSTANCE.stopListening();
        broadcast(false);
        assertEquals(2, events.size());
        NetStatus.INSTANCE.startListening(context);
        broadcast(false);
        assertEquals(3, events.size());
        NetStatus.INSTANCE.stopListening();
    }

    @Test
    public void networkTypeGradesActiveNetwork() {
        int[][] cases = {
                {ConnectivityManager.TYPE_WIFI, 0, NetStatus.NETWORK_TYPE_WIFI},
                {ConnectivityManager.TYPE_ETHERNET, 0, NetStatus.NETWORK_TYPE_ETH0},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetStatus.NETWORK_TYPE_4G},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, NetStatus.NETWORK_TYPE_3G},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, NetStatus.NETWORK_TYPE_2G},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, NetStatus.NETWORK_TYPE_UNKNOWN},
                {ConnectivityManager.TYPE_BLUETOOTH, 0, NetStatus.NETWORK_TYPE_UNKNOWN},
        };
        for (int[] c : cases) {
            cm.setActiveNetworkInfo(network(c[0], c[1], NetworkInfo.State.CONNECTED));
            assertEquals("type " + c[0] + "/" + c[1], c[2], NetStatus.getNetworkType(context));
            assertTrue(NetStatus.checkIsConnected(context));
        }
        // a network still connecting counts as the current one, a disconnected one does not
        cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTING));
        assertEquals(NetStatus.NETWORK_TYPE_WIFI, NetStatus.getNetworkType(context));
        assertFalse(NetStatus.checkIsConnected(context));
        cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.DISCONNECTED));
        assertEquals(NetStatus.NETWORK_TYPE_UNKNOWN, NetStatus.getNetworkType(context));
        cm.setActiveNetworkInfo(null);
        assertEquals(NetStatus.NETWORK_TYPE_UNKNOWN, NetStatus.getNetworkType(context));
        assertFalse(NetStatus.checkIsConnected(context));
        assertFalse(NetStatus.checkIsConnected(null));
    }

    @Test
    public void wifiChecksAndName() {
        wifi(NetworkInfo.State.CONNECTED, "\"Home\"");
        assertTrue(NetStatus.checkIsWifi(context));
        assertTrue(NetStatus.checkIsWifiConnected(context));
        assertEquals("Home", NetStatus.getWifiName(context));

        wifi(NetworkInfo.State.CONNECTED, "\"\"");
        assertNull(NetStatus.getWifiName(context));
        wifi(NetworkInfo.State.CONNECTED, null);
        assertNull(NetStatus.getWifiName(context));

        // connecting: Wi-Fi by checkIsWifi, but not connected, so no name
        wifi(NetworkInfo.State.CONNECTING, "\"Home\"");
        assertTrue(NetStatus.checkIsWifi(context));
        assertFalse(NetStatus.checkIsWifiConnected(context));
        assertNull(NetStatus.getWifiName(context));
    }
}
