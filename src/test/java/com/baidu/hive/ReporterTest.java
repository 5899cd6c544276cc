/*
 * Drives Reporter through ReportLib against a MockWebServer whose dispatcher hands out answers the
 * tests queue. setUp puts the server URL, base64-encoded, into the app's meta-data, clears
 * Utility's static mCuid and Reporter's isInit so init runs afresh, and fills stored keys so
 * init's own reports stay out. Events are cached in rpt_cache as encrypted, base64 items separated
 * by '|', and a connectivity broadcast flushes them as one JSON array POST. Helpers reach the
 * private service executor and reportStart by reflection; init waits on that executor, and take
 * reads the next request body, un-gzipping it when the header says so.
 */
package com.baidu.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.baidu.common.Utility;
import com.baidu.common.file.InterProcessStorage;
import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.core.AesCipher;
import com.baidu.reportlib.core.DeviceReporter;
import com.baidu.reportlib.lib.ReportLib;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.GzipSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reporter as a host app drives it, over ReportLib, against a local report server. */
@RunWith(RobolectricTestRunner.class)
public class ReporterTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Answers the tests queue for the dispatcher, used in the order added.
     */
    private final LinkedBlockingQueue<MockResponse> answers = new LinkedBlockingQueue<>();
    private volatile boolean hold;  // the server waits for the test's answer
    private Context ctx;
    private Reporter reporter;
    private File cacheFile;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // While hold is set the dispatcher waits up to 5 seconds for the test to supply an
                // answer; otherwise an empty queue gives a "{}" body at once.
                MockResponse r = hold ? answers.poll(5, TimeUnit.SECONDS) : answers.poll();
                return r != null ? r : new MockResponse().setBody("{}");
            }
        });
        server.start();
        ctx = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        String url = server.url("/api/report").toString();
        // The URL is stored base64-encoded without line breaks in the meta-data key the library
        // reads.
        meta.putString("ROO_SDK_REPORT_URL", Base64.encodeToString(url.getBytes(), Base64.NO_WRAP));
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName())
                .applicationInfo.metaData = meta;
        setStatic(Utility.class, "mCuid", null); // let Utility.init read this test's meta-data
        reporter = Reporter.getInstance();
        // Reporter is a singleton, so isInit is cleared to let each test's init run again.
        field(Reporter.class, "isInit").set(reporter, false);
        ReportConfig.maxLoadDelay = 0;
        // init's weekly eth/wlan report and start report stay out
        storage().put("3350", Calendar.getInstance().getTimeInMillis());
        // A count of 100 in the current window holds back the start report that init would send.
        storage().put("3300", window(100));
        cacheFile = new File(ctx.getCacheDir(), "rpt_cache");
    }

    @After
    public void tearDown() throws Exception {
        // Stops Reporter's executor so its scheduled work cannot reach the next test or the
        // shut-down server.
        service().shutdownNow();
        server.shutdown();
    }

    @Test
    public void cachedEventIsKeptEncryptedAndArrivesMergedAfterConnectivityFlush() throws Exception {
        init();
        start();

        reporter.reportSafehttpUsage(7);
        reporter.reportTvUpgrade("wifi");
        String stored = new String(Files.readAllBytes(cacheFile.toPath()), StandardCharsets.UTF_8);
        // The plain field name is missing from the file, so items are stored encrypted.
        assertFalse(stored.contains("log_index"));
        String[] items = stored.split("\\|");
        assertEquals(2, items.length);
        // Each item decrypts with the configured AES key into a JSON array of events.
        JSONObject first = new JSONArray(AesCipher.decrypt(
                Base64.decode(items[0], Base64.NO_WRAP), ReportConfig.aesKey)).getJSONObject(0);
        assertEquals(3308, first.getInt("log_index"));

        connectivity();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        JSONArray batch = body(request);
        // Both cached items arrive merged into one batch, in the order they were reported.
        assertEquals(2, batch.length());
        assertEquals("7", batch.getJSONObject(0).getJSONObject("data").getString("count"));
        assertEquals("wifi", batch.getJSONObject(1).getJSONObject("data").getString("up"));
        assertEquals("POST", request.getMethod());
        assertNotNull(request.getRequestUrl().queryParameter("product"));
        // After a successful send the cache file is deleted.
        assertFalse(cacheFile.exists());
    }

    @Test
    public void countedStartReportStopsAtItsCountAndDailyEventGoesOnce() throws Exception {
        init();
        // Starting from 98, the next two hourly calls are counts 99 and 100 and are sent; the
        // third would be 101 and is dropped.
        storage().put("3300", window(98));
        hourly();
        assertEquals(3300, single(take()).getInt("log_index"));   // 99th
        hourly();
        assertEquals(3300, single(take()).getInt("log_index"));   // 100th
        hourly();                                                 // over the count: dropped
        reporter.reportZid("z1");
        reporter.reportZid("z2");                                 // same day: dropped
        connectivity();
        JSONArray batch = take();
        // Only the first zid arrives on the flush: both start reports went out at once and the
        // third start and the second zid were dropped.
        assertEquals(batch.toString(), 1, batch.length());
        assertEquals(3352, batch.getJSONObject(0).getInt("log_index"));
        assertEquals("z1", batch.getJSONObject(0).getJSONObject("data").getString("zid"));
    }

    @Test
    public void failedSendReturnsToCacheAndArrivesGzippedOnLaterFlush() throws Exception {
        answers.add(new MockResponse().setBody("{}"));   // answers the start report
        answers.add(new MockResponse().setResponseCode(500));
        answers.add(new MockResponse().setResponseCode(500));
        init();
        start();
        // One retry with no wait: the send and its retry both get 500, so the event goes back to
        // the cache.
        ReportConfig.retryLimit = 1;
        ReportConfig.intervalSeconds = 0;
        reporter.reportSafehttpStart();
        connectivity();
        assertEquals(3304, single(take()).getInt("log_index"));
        assertEquals(3304, single(take()).getInt("log_index"));   // the one retry

        // With gzip on, the next flush sends the cached event compressed and says so in the
        // header.
        ReportConfig.gzipEnabled = true;
        connectivity();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("gzip", request.getHeader("Content-Encoding"));
        assertEquals(3304, single(body(request)).getInt("log_index"));
    }

    @Test
    public void forbiddingAnswerDropsReportsUntilRelease() throws Exception {
        // The dispatcher now waits, so the ban report below stays open until the test answers it.
        hold = true;
        answers.add(new MockResponse().setBody("{\"forbid\":600}"));   // answers the start report
        init();
        start();
        // The forbid answer to the start report leads to a report whose data carries ban "1".
        JSONObject ban = single(take());
        assertEquals(3050, ban.getInt("log_index"));
        assertEquals("1", ban.getJSONObject("data").getString("ban"));

        reporter.reportSafehttpStart();
        // During the ban, events are dropped rather than cached.
        assertFalse(cacheFile.exists());

        // Answering the ban report with "{}" ends the ban, and a report with ban "0" follows.
        answers.add(new MockResponse().setBody("{}"));   // answers the ban report: released
        hold = false;
        JSONObject release = single(take());
        assertEquals(3050, release.getInt("log_index"));
        assertEquals("0", release.getJSONObject("data").getString("ban"));
        reporter.reportSafehttpOpen();
        connectivity();
        // After release, events are cached again and sent on the next flush.
        assertEquals(3309, single(take()).getInt("log_index"));
    }

    @Test
    public void eventsCachedBeforeAnOfflineRestartArriveOnAnOnlineStart() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, init and the events below cannot send anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        init();
        reporter.reportSafehttpUsage(1);
        reporter.reportSafehttpUsage(2);
        reporter.reportSafehttpUsage(3);
        restart();   // loads the file while offline: its records go back to it, merged into one
        // Polls for up to 5 seconds until the reloaded file holds a single item with the three
        // events merged.
        for (int i = 0; i < 50 && (!cacheFile.exists()
                || new String(Files.readAllBytes(cacheFile.toPath())).split("\\|").length != 1); i++) {
            Thread.sleep(100);
        }
        shadowOf(cm).setActiveNetworkInfo(network);
        // Back online, a fresh init sends the three events in one batch.
        restart();
        JSONArray batch = take();
        assertEquals(batch.toString(), 3, batch.length());
        for (int i = 1; i <= 3; i++) {
            assertTrue(batch.toString(), batch.toString().contains("\"count\":\"" + i + "\""));
        }
    }

    @Test
    public void cacheFileReachingItsSendSizeAgainAfterAFlushIsSentAgain() throws Exception {
        init();
        start();
        fillToSendSize();
        // One more event after the refill, so the flush below has something to load and send as a
        // single batch.
        reporter.reportSafehttpUsage(-1);
        connectivity();   // the flush loads the file
        single(take());
        // A second fill must also reach the send size, showing that a flush resets the size
        // tracking.
        fillToSendSize();
    }

    @Test
    public void cacheFileOverItsLimitIsDropped() throws Exception {
        RandomAccessFile raf = new RandomAccessFile(cacheFile, "rw");
        // 4096 * 1024 bytes is 4 MiB; one byte more puts the file over its limit, and init deletes
        // it.
        raf.setLength(4096 * 1024 + 1);
        raf.close();
        init();
        start();
        assertFalse(cacheFile.exists());
    }

    @Test
    public void withoutACacheDirTheCacheIsKeptInTheAppsOwn() {
        // With no other cache directory configured, resolveCacheDir falls back on the app's own
        // cache directory.
        assertEquals(ctx.getCacheDir(), new DeviceReporter().resolveCacheDir(ctx));
    }

    private void init() throws Exception {
        reporter.init(ctx, false, new ReportLib());
        // An empty task queued after init returns only once the work init queued before it has
        // run.
        service().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(5, TimeUnit.SECONDS);   // init's start report has been counted
    }

    private void restart() throws Exception {
        // The old executor is stopped and isInit cleared, so init starts Reporter over as after a
        // process restart.
        service().shutdownNow();
        field(Reporter.class, "isInit").set(reporter, false);
        init();
    }

    /** Caches events until the file reaches its send size and is loaded: all of them arrive. */
    private void fillToSendSize() throws Exception {
        int n = 0;
        long size;
        do {
            // The size is read before each event, so when the loop ends it holds the file's size
            // just before it was loaded and deleted; the loop also stops after 400 events.
            size = cacheFile.length();
            reporter.reportSafehttpUsage(n++);
        } while (cacheFile.exists() && n < 400);
        // The file must have been loaded above 99 KiB, that is 101376 bytes.
        assertTrue("loaded at " + size, size > 99 * 1024);
        for (int received = 0; received < n; ) {
            // Events may arrive over several batches, so requests are read until all n have been
            // counted.
            received += take().length();
        }
    }

    /** The hourly start report in a fresh window; it arrives first. */
    private void start() throws Exception {
        // Storing an empty string clears the window, so the next start report counts as the first
        // in a new one.
        storage().put("3300", "");
        hourly();
        assertEquals(3300, single(take()).getInt("log_index"));
    }

    private ScheduledExecutorService service() throws Exception {
        return (ScheduledExecutorService) field(Reporter.class, "service").get(reporter);
    }

    private static JSONObject window(int count) throws Exception {
        // A window opened now with the given number of start reports already counted.
        return new JSONObject().put("time", Calendar.getInstance().getTimeInMillis()).put("count", count);
    }

    private void hourly() throws Exception {
        // reportStart is private, so it is called by reflection to fire the hourly report on
        // demand.
        Method m = Reporter.class.getDeclaredMethod("reportStart");
        m.setAccessible(true);
        m.invoke(reporter);
    }

    private void connectivity() {
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so the looper is idled to run the
        // receivers before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private InterProcessStorage storage() {
        return InterProcessStorage.newInstance(ctx, "roo_report_sp");
    }

    private JSONArray take() throws Exception {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no report arrived", request);
        return body(request);
    }

    private static JSONArray body(RecordedRequest request) throws Exception {
        Buffer body = request.getBody();
        // Gzipped bodies are unpacked into a new buffer before the JSON is parsed.
        if ("gzip".equals(request.getHeader("Content-Encoding"))) {
            body = new Buffer();
            body.writeAll(Okio.buffer(new GzipSource(request.getBody())));
        }
        return new JSONArray(body.readUtf8());
    }

    private static JSONObject single(JSONArray batch) throws Exception {
        // Fails with the whole batch in the message when it holds other than exactly one event.
        assertEquals(batch.toString(), 1, batch.length());
        return batch.getJSONObject(0);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        field(c, name).set(null, value);
    }
}
