/*
 * The library's example: what a host app does with it, under Robolectric, with local MockWebServer
 * report and crash servers. It prints what it sent and what the servers received; it asserts nothing.
 */
package com.baidu.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.baidu.common.Utility;
import com.baidu.common.network.NetStatus;
import com.baidu.crabsdk.lite.CrabLite;
import com.baidu.hive.Reporter;
import com.baidu.libxshield.XHWrapper;
import com.baidu.report.ReportHelp;
import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.lib.ReportLib;
import com.baidu.xshield.ac.XH;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        MockWebServer reportServer = startServer();
        MockWebServer crashServer = startServer();
        Application app = RuntimeEnvironment.getApplication();
        // The emulated device's own id, from which the identities below are made.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c0ffee0beef");

        // The host app's manifest meta-data: the report server's URL, base64-encoded.
        Bundle meta = new Bundle();
        String reportUrl = reportServer.url("/api/report").toString();
        meta.putString("ROO_SDK_REPORT_URL", Base64.encodeToString(reportUrl.getBytes(), Base64.NO_WRAP));
        meta.putString("CHANNEL", "example_store");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;

        Utility.init(app);
        System.out.println("Utility: cuid=" + Utility.getCuid() + " deviceId=" + Utility.getDeviceId()
                + " supply=" + Utility.autoGetSupply(app) + " product=" + Utility.getProduct());

        NetStatus.INSTANCE.init(app);
        System.out.println("NetStatus: connected=" + NetStatus.checkIsConnected(app));

        // Analytics first: it hands the analytics CUID to Reporter.
        ReportHelp.INSTANCE.init(app, "example_store");
        ReportHelp.INSTANCE.report("example_event", "hello", Collections.singletonMap("scene", "example"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            System.out.println("Analytics stand-in got: " + item.msg);
        }

        // Reporting: the start report goes at once, other events wait in the cache for a flush.
        ReportConfig.maxLoadDelay = 0;
        Reporter.getInstance().init(app, true, new ReportLib());
        printReceived("Report server", reportServer);
        Reporter.getInstance().reportSafehttpStart();
        Reporter.getInstance().reportTvUpgrade("example");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        printReceived("Report server", reportServer);

        // Crash reporting: one caught exception goes to the crash server.
        String pkg = app.getPackageName();
        CrabLite.init(app, "example-app-key", pkg, "1.0", "1");
        CrabLite.setUploadDataDomain(pkg, crashServer.url("/crab/").toString());
        CrabLite.setUserName(pkg, "example-user");
        try {
            Integer.parseInt("not a number");
        } catch (NumberFormatException e) {
            CrabLite.uploadException(pkg, e);
        }
        printReceived("Crash server", crashServer);

        // Security part: no native library here, so only the Java side starts.
        XHWrapper.init(app, "example-ak", "example-sk");
        System.out.println("XShield: type 1 started=" + XH.isInitSuc(1));
    }

    /** A local server that answers its first ten requests with 200 and an empty JSON object. */
    private static MockWebServer startServer() throws Exception {
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 10; i++) {
            server.enqueue(new MockResponse().setBody("{}"));
        }
        server.start();
        return server;
    }

    /** Prints each request the server received: the log_index of each report, or the crash fields. */
    private static void printReceived(String name, MockWebServer server) throws Exception {
        RecordedRequest request;
        while ((request = server.takeRequest(3, TimeUnit.SECONDS)) != null) {
            String body = request.getBody().readUtf8();
            StringBuilder what = new StringBuilder();
            if (body.startsWith("[")) {
                JSONArray records = new JSONArray(body);
                what.append(records.length()).append(" record(s), log_index");
                for (int i = 0; i < records.length(); i++) {
                    what.append(' ').append(records.getJSONObject(i).getInt("log_index"));
                }
            } else {
                JSONObject record = new JSONObject(body);
                what.append(record.optString("errorType")).append(": ").append(record.optString("errorLine"))
                        .append(", uname=").append(record.optString("uname"));
            }
            System.out.println(name + " received " + request.getMethod() + " " + request.getPath() + ": " + what);
        }
    }
}
