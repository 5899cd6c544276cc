/*
 * Specialises the shared reporter for device reports. init sets the interval, retry limit and gzip
 * flag in ReportConfig, configures the endpoint, request params and key, and builds a JSON object
 * with product, version, channel and device model before running the base init. Each report copies
 * that JSON, adds a unique reportid to the params and submits it. The worker gets a listener that
 * submits an extra report with code 3050 when it signals forbid or release.
 */
package com.baidu.reportlib.core;

import static com.baidu.reportlib.core.Logger.logAt;
import static com.baidu.reportlib.core.Logger.logWarn;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.baidu.reportlib.api.IForbidListener;
import com.baidu.reportlib.cache.AbstractReporter;
import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.engine.ReportWorker;
import com.baidu.reportlib.lib.IReportListener;
import com.baidu.reportlib.util.ReportParams;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * 设备信息上报器
 *
 */
public final class DeviceReporter extends AbstractReporter {

    private static final byte[] aesKey = new byte[]{
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
    };

    /**
     * Counter that forms the first part of every report id. It starts at 0, so the first id begins
     * with 1.
     */
    private final AtomicLong reportSeq = new AtomicLong(0L);

    private String deviceInfo;
    private String deviceId;

    @Override
    public final void init(
            Context ctx, String deviceId, String prod, String version, String chan, boolean debug
    ) {
        this.deviceId = deviceId;
        // A null or empty id is stored as an empty string, so the ban report never puts null into
        // its params.
        if (TextUtils.isEmpty(deviceId)) {
            this.deviceId = "";
            logAt(Log.WARN, "invalid device_id");
        }

        ReportConfig.intervalSeconds = 30;
        ReportConfig.retryLimit = 10;
        ReportConfig.gzipEnabled = false;

        String apiUrl = "aHR0cHM6Ly9vdGFyZXBvcnQuYmFpZHUuY29tL2FwaS9yZXBvcnQ=";
        // A URL set earlier through setIds replaces the built-in one, and it is Base64-decoded
        // just like the default, so setIds must be given Base64 text.
        if (!TextUtils.isEmpty(this.endpoint)) {
            apiUrl = this.endpoint;
        }
        apiUrl = new String(Base64.decode(apiUrl, Base64.NO_WRAP));
        ReportConfig.configure(apiUrl, ReportParams.build(prod, version, chan, -1), aesKey, debug);

        // Built once here and copied with new JSONObject(deviceInfo) for each submit, so no submit
        // shares or changes this object.
        JSONObject jo = new JSONObject();
        try {
            jo.put("product", prod);
            jo.put("version", version);
            jo.put("supply", chan);
            jo.put("m", Build.BRAND + " " + Build.MODEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        deviceInfo = jo.toString();
        // super.init comes last because it reads ReportConfig.debug and starts a cache load that
        // uses ReportConfig values, so configure must already have run.
        super.init(ctx);
    }

    @Override
    public final void report(int logIndex, Map<String, String> params) {
        doReport(logIndex, params, false, null);
    }

    @Override
    public final void reportWithListener(
            int logIndex, Map<String, String> params, IReportListener callback
    ) {
        doReport(logIndex, params, true, callback);
    }

    private void doReport(
            int logIndex, Map<String, String> params, boolean immediate, IReportListener listener
    ) {
        if (isForbidden()) {
            return;
        }

        try {
            // The caller's map is changed in place. If the map is null or cannot be modified, the
            // exception is caught and the report is dropped.
            params.put("reportid", newReportId());
            core.submit(logIndex, new JSONObject(deviceInfo), params, immediate, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final File resolveCacheDir(Context context) {
        if (TextUtils.isEmpty(cacheDir)) {
            // the app's own cache dir, which other apps can't read or write
            return context.getCacheDir();
        } else return new File(cacheDir);
    }

    @Override
    public final ReportWorker createWorker() {
        return new ReportWorker(new BanNotifier());
    }

    // 禁报和解禁 上报
    private final class BanNotifier implements IForbidListener {

        @Override
        public final void onForbidden() {
            logAt(Log.WARN, "onForbidden");
            sendBanReport(true);
        }

        @Override
        public final void onRelease() {
            logAt(Log.WARN, "onRelease");
            sendBanReport(false);
        }

        private void sendBanReport(boolean forbidden) {
            Map<String, String> params = new HashMap<>();
            // The timestamp is month-day-hour-minute-second with no year. A new formatter is made
            // per call because SimpleDateFormat instances are not thread-safe.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-HH-mm-ss", Locale.ROOT);
            String tm = dateFormat.format(Calendar.getInstance().getTime());
            params.put("tm", tm);
            params.put("device_id", deviceId);
            params.put("ban", forbidden ? "1" : "0");

            logAt(Log.WARN, params.toString());
            try {
                // Ban reports call submit directly with immediate=true and skip isForbidden, so
                // they are submitted even while reporting is forbidden, and they carry no
                // reportid.
                core.submit(3050, new JSONObject(deviceInfo), params, true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String newReportId() {
        synchronized (this) {
            final String uuid = UUID.randomUUID().toString();
            final long now = System.nanoTime();
            // The id has the form seq_nanoTime_uuid, for example 7_ followed by System.nanoTime(),
            // an underscore and a random UUID.
            final String report_id = reportSeq.incrementAndGet() + "_" + now + "_" + uuid;
            logWarn("reportId=%s", report_id);
            return report_id;
        }
    }
}
