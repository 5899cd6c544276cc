package com.baidu.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The probe's fixed URL is reached through the JVM's standard proxy settings, pointed at a local
 * MockWebServer: nothing leaves this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkInfoUtilTest {
    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort"};
    private final String[] saved = new String[PROXY_KEYS.length];
    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private final NetworkInfoUtil.CallBack callBack = new NetworkInfoUtil.CallBack() {
        @Override
        public void onNetworkAvailable(int type, boolean isAv) {
            answers.add(type + ":" + isAv);
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
        for (int i = 0; i < PROXY_KEYS.length; i++) {
            saved[i] = System.getProperty(PROXY_KEYS[i]);
        }
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        for (int i = 0; i < PROXY_KEYS.length; i++) {
            if (saved[i] == null) {
                System.clearProperty(PROXY_KEYS[i]);
            } else {
                System.setProperty(PROXY_KEYS[i], saved[i]);
            }
        }
        server.shutdown();
    }

    private String answer() throws InterruptedException {
        return answers.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void probeReportsReachableNetwork() throws Exception {
        server.enqueue(new MockResponse().setBody("<html>ok</html>"));
        new NetworkInfoUtil().isNetworkAvailable(callBack);
        assertEquals("1:true", answer());
        assertEquals("2:true", answer());
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET http://www.baidu.com/ HTTP/1.1", request.getRequestLine());
    }

    @Test
    public void unusableResponseAndFailure() throws Exception {
        NetworkInfoUtil util = new NetworkInfoUtil();
        server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        util.isNetworkAvailable(callBack);
        assertEquals("1:true", answer());
        assertEquals("2:false", answer());

        server.enqueue(new MockResponse());
        util.isNetworkAvailable(callBack);
        assertEquals("1:true", answer());
        assertEquals("2:false", answer());

        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        }
        util.isNetworkAvailable(callBack);
        assertEquals("1:false", answer());
        assertNull(answers.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void stopCancelsRunningProbe() throws Exception {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        new NetworkInfoUtil().isNetworkAvailable(callBack);
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        // the tag is shared: another instance stops it; unstopped, OkHttp would wait 10 s to time out
        new NetworkInfoUtil().stop();
        assertEquals("1:false", answers.poll(3, TimeUnit.SECONDS));
    }
}
