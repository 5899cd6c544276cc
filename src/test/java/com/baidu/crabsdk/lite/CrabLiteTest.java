/*
 * End-to-end tests of CrabLite's crash, life and log reporting against a MockWebServer. init
 * registers a package, and setUploadDataDomain points uploads at the server's /api/ path, where
 * records are POSTed as JSON to crash, life or log. Records that cannot be sent are written as
 * files under FILE_PATH/crab/<pkg> and sent by a later init or upload; drain waits on
 * UploadManager's executor so the tests can inspect that cache. The tests cover record fields,
 * page history, screenshots, network rules, daily limits, the uncaught handler, log files,
 * proxies, device ids and native snapshots.
 */
package com.baidu.crabsdk.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.baidu.crabsdk.lite.sender.NativeCrashHandler;
import com.baidu.crabsdk.lite.sender.UploadManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CrabLiteTest {

    private Application app;
    private MockWebServer server;
    /**
     * The default uncaught handler is saved because CrabLite's init puts its own in front of it;
     * tearDown restores the saved one.
     */
    private Thread.UncaughtExceptionHandler originalHandler;
    private String pkg;
    /**
     * Static so the counter keeps rising across tests and each test gets a package name no earlier
     * test has used.
     */
    private static int sCount;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.start();
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        // GlobalConfig's domain and proxy are static, so a value set in one test is cleared before
        // the next.
        GlobalConfig.uploadDomain = null;
        GlobalConfig.uploadProxy = null;
        pkg = "com.example.app" + (++sCount); // static state is kept per package: a fresh one each test
        // Every test starts on a connected mobile network, which records report as "MOBILE".
        network(ConnectivityManager.TYPE_MOBILE);
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
        server.shutdown();
    }

    /**
     * A negative type removes the active network entirely; any other value installs a connected
     * network of that type.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void init() {
        CrabLite.init(app, "key-1", pkg, "1.2", "12");
    }

    private void initOnline() {
        init();
        CrabLite.setUploadDataDomain(pkg, server.url("/api/").toString());
    }

    /** Waits until the uploader's queue has run. */
    private static void drain() throws Exception {
        // The executor is private, so it is read by reflection; blocking up to 10 seconds on an
        // empty task means uploads queued before it have run when it returns, given that its tasks
        // run in order.
        Field f = UploadManager.class.getDeclaredField("executor");
        f.setAccessible(true);
        ((ExecutorService) f.get(UploadManager.getInstance())).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
    }

    private JSONObject takeRecord() throws Exception {
        // Waits up to 5 seconds; a null request means nothing was sent in that time.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no record arrived", request);
        assertEquals("/api/crash", request.getPath());
        assertEquals("POST", request.getMethod());
        return new JSONObject(request.getBody().readUtf8());
    }

    private String[] cached() {
        // list returns null when the package's cache directory has never been made, which counts
        // as zero cached records.
        String[] names = new File(CrabLite.FILE_PATH, "crab/" + pkg).list();
        return names == null ? new String[0] : names;
    }

    @Test
    public void uploadExceptionSendsTraceAppAndUserFields() throws Exception {
        server.enqueue(new MockResponse());
        initOnline();
        // The later app id replaces init's "key-1", so the record carries "key-2".
        CrabLite.setAppId(pkg, "key-2");
        CrabLite.setDeveloperName(pkg, "dev");
        CrabLite.setUid(pkg, "u-9");
        CrabLite.setUserName(pkg, "alice");
        CrabLite.setUsersCustomKV(pkg, "plan", "gold");
        CrabLite.setUsersCustomKV(pkg, "team", "red");
        // a network failure as the cause: its trace is kept whole
        CrabLite.uploadException(pkg, new IllegalStateException("boom", new UnknownHostException("nowhere")));

        JSONObject r = takeRecord();
        assertEquals("exception", r.getString("type"));
        assertEquals(IllegalStateException.class.getName(), r.getString("errorType"));
        assertEquals("boom", r.getString("errorLine"));
        assertTrue(r.getString("errorTrace").contains("uploadExceptionSendsTraceAppAndUserFields"));
        assertTrue(r.getString("errorTrace").contains("Caused by: java.net.UnknownHostException: nowhere"));
        assertEquals("key-2", r.getString("appkey"));
        assertEquals(pkg, r.getString("pkgName"));
        assertEquals("1.2", r.getString("appVN"));
        assertEquals("12", r.getString("appVC"));
        // init was given no channel, so the field is present but empty.
        assertEquals("", r.getString("channel"));
        assertEquals("dev", r.getString("developerName"));
        assertEquals("u-9", r.getString("uid"));
        assertEquals("alice", r.getString("uname"));
        JSONObject custom = new JSONObject(r.getString("usersCustom"));
        assertEquals("gold", custom.getString("plan"));
        assertEquals("red", custom.getString("team"));
        assertEquals("Android", r.getString("os"));
        assertEquals("MOBILE", r.getString("networkInfo"));
        assertTrue(r.getString("myAppCPUStat").startsWith("utime:"));
        assertTrue(r.getString("allThreadStacks").contains(Thread.currentThread().getName()));
        // Screenshots are left out unless setCollectScreenshot is turned on.
        assertFalse(r.has("screenshot"));
        drain();
        // A record that was sent leaves no file behind in the cache.
        assertEquals(0, cached().length);
    }

    @Test
    public void pagesAppLifeAndDebugFeedTheRecord() throws Exception {
        // Two answers: one for the life report and one for the crash record.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        initOnline();
        CrabLite.setDebugMode(pkg, true);
        // Resume, pause, resume builds the history MainActivity then DetailActivity, with
        // DetailActivity as the current page.
        CrabLite.onResume("MainActivity", app);
        CrabLite.onPause("MainActivity", app);
        CrabLite.onResume("DetailActivity", app);
        // Taken just before appLife, so the startup time it reports must be at least this value.
        long before = System.currentTimeMillis();
        CrabLite.appLife(pkg);

        RecordedRequest life = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/life", life.getPath());
        JSONObject l = new JSONObject(life.getBody().readUtf8());
        assertTrue(l.getLong("startupTime") >= before);

        CrabLite.uploadException(pkg, new RuntimeException());
        JSONObject r = takeRecord();
        assertEquals("DetailActivity", r.getString("curPage"));
        assertTrue(r.getString("pageHistory").matches(".*MainActivity@\\d+ -> DetailActivity@\\d+$"));
        // The crash record repeats the startup time sent in the life report.
        assertEquals(l.getLong("startupTime"), r.getLong("startupTime"));
        assertTrue(r.getBoolean("debug"));
        // With debug mode on, the library's own log lines are copied into the record, including
        // the one written by appLife.
        assertTrue(r.getString("logcat").contains("D app life recorded"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the native one is not there on every machine
    public void screenshotCarriesPngOfTheResumedActivity() throws Exception {
        server.enqueue(new MockResponse());
        initOnline();
        CrabLite.setCollectScreenshot(pkg, true);
        Robolectric.buildActivity(Activity.class).setup().visible();
        CrabLite.uploadException(pkg, new RuntimeException());
        byte[] png = Base64.decode(takeRecord().getString("screenshot"), Base64.DEFAULT);
        // Bytes 1 to 3 of every PNG file spell "PNG" after the leading non-ASCII byte, so this
        // confirms the screenshot is a PNG.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    public void unsentRecordsAreKeptAndTheNextInitSendsThem() throws Exception {
        init(); // no domain
        CrabLite.uploadException(pkg, new RuntimeException("first"));
        drain();
        assertEquals(1, cached().length);
        // the domain is set but the server fails: still kept
        server.enqueue(new MockResponse().setResponseCode(500));
        CrabLite.setUploadDataDomain(pkg, server.url("/api/").toString());
        CrabLite.uploadException(pkg, new RuntimeException("second"));
        drain();
        // Both records are cached but only one request was made: the 500 on the first cached
        // record stops the pass, and both files stay.
        assertEquals(1, server.getRequestCount()); // the first fails: the rest waits
        assertEquals(2, cached().length);

        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        init();
        drain();
        // takeRequest returns requests in arrival order, so this drops the earlier failed request
        // before reading the two sent by the new init.
        server.takeRequest();
        assertEquals("first", takeRecord().getString("errorLine"));
        assertEquals("second", takeRecord().getString("errorLine"));
        // Both cached records were sent in the order they were made, and their files are gone.
        assertEquals(0, cached().length);
    }

    @Test
    public void offlineAndWifiOnlyKeepRecordsAndLogSaysWhy() throws Exception {
        initOnline();
        CrabLite.setEnableLog(pkg, true);
        CrabLite.setUploadCrashOnlyWifi(pkg, true);
        // No active network: the record is cached and a reason is logged.
        network(-1);
        CrabLite.uploadException(pkg, new RuntimeException("offline"));
        drain();
        // A mobile network with wifi-only set also keeps the record on disk.
        network(ConnectivityManager.TYPE_MOBILE);
        CrabLite.uploadException(pkg, new RuntimeException("mobile"));
        drain();
        assertEquals(0, server.getRequestCount());
        assertEquals(2, cached().length);

        // On wifi the next record sends both cached ones first and then itself, and its log holds
        // the two reasons given earlier.
        network(ConnectivityManager.TYPE_WIFI);
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse());
        }
        CrabLite.uploadException(pkg, new RuntimeException("wifi"));
        assertEquals("offline", takeRecord().getString("errorLine"));
        assertEquals("mobile", takeRecord().getString("errorLine"));
        String log = takeRecord().getString("logcat");
        assertTrue(log.contains(" I upload disabled: no network") && log.contains(" I upload disabled: wifi only"));
    }

    @Test
    public void dailyLimitsHoldBackRecords() throws Exception {
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse());
        }
        initOnline();
        // At most 3 records a day in total and at most 1 per identical trace.
        CrabLite.setUploadLimitOfCrashInOneday(pkg, 3);
        CrabLite.setUploadLimitOfSameCrashInOneday(pkg, 1);
        Throwable same = new RuntimeException("same");
        CrabLite.uploadException(pkg, same);
        // Reusing the same Throwable gives an identical trace, so the second one hits the
        // per-trace limit.
        CrabLite.uploadException(pkg, same); // same trace: held back
        CrabLite.uploadException(pkg, new RuntimeException("b"));
        CrabLite.uploadException(pkg, new RuntimeException("c"));
        CrabLite.uploadException(pkg, new RuntimeException("d")); // over the daily limit
        drain();
        // same, b and c fill the daily 3; the repeated same and d are cached, making the 2 files.
        assertEquals(3, server.getRequestCount());
        assertEquals("same", takeRecord().getString("errorLine"));
        assertEquals("b", takeRecord().getString("errorLine"));
        assertEquals("c", takeRecord().getString("errorLine"));
        assertEquals(2, cached().length);

        // today's counts stay: one more of each lets the held one out and keeps the rest
        CrabLite.setUploadLimitOfCrashInOneday(pkg, 4);
        CrabLite.setUploadLimitOfSameCrashInOneday(pkg, 2);
        CrabLite.uploadException(pkg, new RuntimeException("e"));
        drain();
        // Only one more request: the held same takes the fourth daily slot and its trace's second
        // slot, while d and e stay cached.
        assertEquals("same", takeRecord().getString("errorLine"));
        assertEquals(2, cached().length);
    }

    @Test
    public void uncaughtExceptionIsRecordedThenHandedOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        // The handler in place before init records what CrabLite hands on.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        // init comes after the handler is set so that CrabLite passes crashes on to it.
        initOnline();
        final RuntimeException crash = new RuntimeException("crash");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                throw crash;
            }
        });
        t.start();
        t.join(5000);
        assertSame(crash, handedOn[0]);
        // By default a crash is written to disk, not sent, before it is handed on.
        assertEquals(0, server.getRequestCount()); // kept for the next init
        assertEquals(1, cached().length);

        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        init(); // a second init keeps one handler
        drain();
        // Uncaught crashes are sent with type "crash", unlike uploadException's "exception".
        assertEquals("crash", takeRecord().getString("type"));
        // With immediate upload on, the next crash is sent from inside the uncaught handler.
        CrabLite.setUploadImmediately(pkg, true);
        t = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("now");
            }
        });
        t.start();
        t.join(5000);
        assertEquals(2, server.getRequestCount()); // sent before handing on
        assertEquals("now", takeRecord().getString("errorLine"));
        assertEquals(IllegalStateException.class, handedOn[0].getClass());
    }

    @Test
    public void uploadLogsTellsTheCallback() throws Exception {
        File log = new File(app.getFilesDir(), "app.log");
        FileOutputStream out = new FileOutputStream(log);
        out.write("line one\n".getBytes("UTF-8"));
        out.close();
        final Map<String, Boolean> results = new HashMap<>();
        OnUploadFilesCallback cb = new OnUploadFilesCallback() {
            @Override
            public void onResult(boolean success, String message) {
                // The text before the first colon, such as "ok", "upload failed" or "file not
                // found", becomes the key and the success flag its value.
                results.put(message.split(":")[0], success);
            }
        };
        server.enqueue(new MockResponse());
        // The first log upload gets a 200 and the second a 503.
        server.enqueue(new MockResponse().setResponseCode(503));
        initOnline();
        // The path is padded with spaces and is still accepted.
        CrabLite.uploadLogs(pkg, " " + log.getPath() + " ", cb);
        drain();
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/log", request.getPath());
        String body = request.getBody().readUtf8();
        // The multipart body carries the file name, its contents and the app key from init.
        assertTrue(body.contains("filename=\"app.log\"") && body.contains("line one") && body.contains("key-1"));
        assertTrue(results.get("ok"));

        CrabLite.uploadLogs(pkg, log.getPath(), cb);
        drain();
        assertFalse(results.get("upload failed"));
        CrabLite.uploadLogs(pkg, log.getPath() + ".missing", cb);
        // There is no drain here: the missing file is reported before uploadLogs returns.
        assertFalse(results.get("file not found"));
    }

    @Test
    public void proxyCarriesTheUploads() throws Exception {
        server.enqueue(new MockResponse());
        init();
        // The domain's host is not a real server; the request can reach the mock server only
        // through the proxy set next.
        CrabLite.setUploadDataDomain(pkg, "http://crab.test/api");
        CrabLite.setUploadDataProxy(pkg, new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(server.getHostName(), server.getPort())));
        CrabLite.uploadException(pkg, new RuntimeException());
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // An HTTP proxy receives the absolute URL in the request line, which shows the upload went
        // through the proxy.
        assertEquals("POST http://crab.test/api/crash HTTP/1.1", request.getRequestLine());
    }

    @Test
    public void privacyAndImeiChooseTheDeviceId() throws Exception {
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse());
        }
        initOnline();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("86000");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Expected privacy id: the MD5 of the ANDROID_ID value as uppercase hex.
        String md5 = "";
        for (byte b : MessageDigest.getInstance("MD5").digest("a1b2".getBytes("UTF-8"))) {
            md5 += String.format("%02X", b);
        }
        CrabLite.setImeiCatched(pkg, true); // without privacy: neither is read
        CrabLite.uploadException(pkg, new RuntimeException());
        // Without the privacy flag neither the Android id nor the IMEI is used, and a separate
        // 36-character id is sent.
        String installId = takeRecord().getString("CUID");
        assertEquals(36, installId.length());
        CrabLite.setImeiCatched(pkg, false);
        CrabLite.setSendPrivacyInformation(pkg, true);
        CrabLite.uploadException(pkg, new RuntimeException());
        // With privacy on and IMEI collection off, CUID is just the Android id's MD5.
        assertEquals(md5, takeRecord().getString("CUID"));
        CrabLite.setImeiCatched(pkg, true);
        CrabLite.uploadException(pkg, new RuntimeException());
        // With both on, the IMEI is appended after a "|", giving the MD5 followed by |86000.
        assertEquals(md5 + "|86000", takeRecord().getString("CUID"));
    }

    @Test
    public void nativeSnapshotIsHandedOverAndClearedWithoutTheCatcher() throws Exception {
        server.enqueue(new MockResponse());
        initOnline();
        CrabLite.setUid(pkg, "u-1");
        CrabLite.openNativeCrashHandler(pkg);

        // Before a native call the library stores, per package, a base64 JSON snapshot of the
        // current record fields.
        CrabLite.callBeforeNativeMethod(pkg);
        Field f = NativeCrashHandler.class.getDeclaredField("snapshots");
        f.setAccessible(true);
        Map<?, ?> snapshots = (Map<?, ?>) f.get(NativeCrashHandler.getInstance());
        JSONObject snap = new JSONObject(new String(Base64.decode((String) snapshots.get(pkg), Base64.DEFAULT), "UTF-8"));
        assertEquals("u-1", snap.getString("uid"));
        assertTrue(snap.getString("allThreadStacks").contains(Thread.currentThread().getName()));
        assertTrue(snap.has("errorTrace") && snap.has("CUID") && snap.has("batteryRate"));
        CrabLite.callAfterNativeMethod(pkg);
        // After the native call the package's snapshot is removed.
        assertNull(snapshots.get(pkg));

        CrabLite.uploadException(pkg, new RuntimeException("still"));
        JSONObject r = takeRecord();
        assertEquals("still", r.getString("errorLine"));
        // The native library is absent here, so the handler logs an error and Java-side uploads
        // keep working.
        assertTrue(r.getString("logcat").contains(" E native crash catcher libcrablite.so is missing"));
    }
}
