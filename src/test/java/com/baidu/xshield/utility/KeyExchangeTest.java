/*
 * Checks that KeyCipher.transform POSTs the given bytes to the name given, appended to the base
 * URL from the app's meta-data under KeyCipher.URL_KEY. It returns the response body as text, or
 * null on a server error. A second test checks that KeyUtil.fetchSessionKey returns null when its
 * native library cannot load, logging event codes 100 then 103 under SILOG_ErrorReporter.
 */
package com.baidu.xshield.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KeyExchangeTest {

    @Test
    public void keyCipherPostsToTheServiceAndReturnsItsAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        // Answers are served in order: the first call gets the JSON body, the second a 500.
        server.enqueue(new MockResponse().setBody("{\"skey\":\"k1\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        try {
            ApplicationInfo info = shadowOf(app.getPackageManager())
                    .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
            info.metaData = new Bundle();
            // The base URL ends in a slash, so appending the name gives /key/xshield_exkey.
            info.metaData.putString(KeyCipher.URL_KEY, server.url("/key/").toString());
            KeyCipher cipher = new KeyCipher(app);

            assertEquals("{\"skey\":\"k1\"}", cipher.transform("xshield_exkey", "AAEC".getBytes()));
            // takeRequest returns the first recorded request, with method, path and body as sent.
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            assertEquals("/key/xshield_exkey", request.getPath());
            assertEquals("AAEC", request.getBody().readUtf8());

            // This second call meets the queued 500 and yields null.
            assertNull(cipher.transform("xshield_exkey", "AAEC".getBytes()));
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.shutdown();
        }
    }

    // no native library: loading it fails (103)
    @Test
    public void fetchSessionKeyStopsWhereTheNativeLibraryFailsToLoad() {
        // Cleared first so only the logs of this fetch are counted.
        ShadowLog.clear();
        assertNull(KeyUtil.fetchSessionKey(RuntimeEnvironment.getApplication()));

        List<String> steps = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SILOG_ErrorReporter")) {
            // Only lines starting with "event" are kept; other lines under the tag are ignored.
            if (item.msg.startsWith("event")) {
                steps.add(item.msg);
            }
        }
        assertEquals(Arrays.asList("event  {0=100}", "event  {0=103}"), steps);
    }
}
