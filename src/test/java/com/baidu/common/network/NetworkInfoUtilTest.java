/*
 * Tests NetworkInfoUtil's reachability probe against a local MockWebServer. The server is set as
 * the HTTP proxy, so the probe's fixed plain-HTTP address reaches it. The callback reports type 1
 * for whether a response arrived and type 2 for whether it was usable. With no response, only the
 * type 1 answer is reported. A running probe is cancelled by stop from another instance, and a
 * finished probe must release its pooled connection. System properties are restored after each
 * test.
 */
package com.baidu.common.network;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.*;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkInfoUtilTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * The callback may run on another thread. A blocking queue lets expect wait up to five seconds
     * for each answer, in order.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private final NetworkInfoUtil.CallBack callBack = (type, isAv) -> answers.add(type + ":" + isAv);
    /**
     * A copy of the system properties taken when the test object is built, restored in tearDown so
     * the proxy settings do not leak.
     */
    private final Properties saved = (Properties) System.getProperties().clone();

    @Before
    public void setUp() { // the probe's fixed URL goes to this local server
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() {
        System.setProperties(saved);
    }

    private void expect(String... expected) throws InterruptedException {
        for (String e : expected) {
            assertEquals(e, answers.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void probeReportsReachableNetwork() throws Exception {
        // CLIENT is OkHttpUtil's private shared client. Evicting its pool first means the one idle
        // connection counted at the end is the probe's.
        Field client = OkHttpUtil.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) client.get(null)).connectionPool();
        pool.evictAll();
        char[] page = new char[20000]; // more than one read of 8 KB
        Arrays.fill(page, 'x');
        server.enqueue(new MockResponse().setBody(new String(page)));
        new NetworkInfoUtil().isNetworkAvailable(callBack);
        // A normal response with a body gives 1:true and then 2:true.
        expect("1:true", "2:true");
        // The request arrived as a proxied GET for the probe's fixed address.
        assertEquals("GET http://www.baidu.com/ HTTP/1.1", server.takeRequest().getRequestLine());
        // the probe reads a few bytes of the page, then closes the response: its connection is free
        for (int i = 0; i < 100 && pool.idleConnectionCount() == 0; i++) {
            Thread.sleep(20);
        }
        // The loop above polls for up to two seconds, 100 times 20 ms. One idle connection shows
        // the probe gave its connection back.
        assertEquals(1, pool.idleConnectionCount());
    }

    @Test
    public void unusableResponseOrFailure() throws Exception {
        NetworkInfoUtil util = new NetworkInfoUtil();
        server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        util.isNetworkAvailable(callBack);
        // A 503 still counts as reached, giving 1:true, but as unusable, giving 2:false.
        expect("1:true", "2:false");
        for (int i = 0; i < 3; i++) {
            // Each request that reaches the server, for up to three of them, is dropped after
            // being read, so no response arrives.
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        }
        util.isNetworkAvailable(callBack);
        // With no response, only 1:false is reported. The 300 ms poll confirms no second answer
        // follows.
        expect("1:false");
        assertNull(answers.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void stopCancelsRunningProbeByTag() throws Exception {
        // NO_RESPONSE leaves the request hanging after the server has read it.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        new NetworkInfoUtil().isNetworkAvailable(callBack);
        // Waiting until the server has the request ensures the probe is in flight before stop is
        // called.
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        new NetworkInfoUtil().stop(); // else OkHttp times out after 10 s
        // Cancellation makes the probe report 1:false within the three-second wait.
        assertEquals("1:false", answers.poll(3, TimeUnit.SECONDS));
    }
}
