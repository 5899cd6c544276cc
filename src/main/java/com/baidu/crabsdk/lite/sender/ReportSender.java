/*
 * Turns throwables into JSON crash records, writes each one as a file under the package's
 * directory, and sends the kept files one by one through UploadManager's single upload thread.
 * buildRecord gathers the app fields from putApp, then device, user, page, thread and log data
 * from the collectors. Each file name starts with the save time in ms, so the name sort in
 * sendCached puts older records first. sendCached checks CrashSwitch before each file, counts and
 * deletes a file once the server answers 2xx, and stops the pass on any other answer. uploadLogs
 * and appLife queue their posts to /log and /life on the same upload thread.
 */
package com.baidu.crabsdk.lite.sender;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import com.baidu.common.file.IOUtils;
import com.baidu.crabsdk.lite.CrabLite;
import com.baidu.crabsdk.lite.GlobalConfig;
import com.baidu.crabsdk.lite.OnUploadFilesCallback;
import com.baidu.crabsdk.lite.collector.BatteryCollector;
import com.baidu.crabsdk.lite.collector.ChannelCollector;
import com.baidu.crabsdk.lite.collector.CpuStatCollector;
import com.baidu.crabsdk.lite.collector.DeviceIdCollector;
import com.baidu.crabsdk.lite.collector.LifecycleCollector;
import com.baidu.crabsdk.lite.collector.MemoryCollector;
import com.baidu.crabsdk.lite.collector.NetworkCollector;
import com.baidu.crabsdk.lite.collector.PageCollector;
import com.baidu.crabsdk.lite.collector.StorageCollector;
import com.baidu.crabsdk.lite.collector.SystemCollector;
import com.baidu.crabsdk.lite.collector.ThreadCollector;
import com.baidu.crabsdk.lite.collector.UserInfoCollector;
import com.baidu.crabsdk.lite.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 发送器. Every crash record (a JSON object) is first written to FILE_PATH/crab/&lt;pkg&gt;/, then
 * sent by UploadManager as the body of a POST to &lt;address&gt;/crash; the server's 2xx answer
 * deletes the file. A record that CrashSwitch holds back, or that fails, stays for the next init.
 */
public class ReportSender {

    /**
     * Media type of the /crash and /life bodies, which are JSON text.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Process-wide counter appended to file names, so two records saved in the same millisecond
     * still differ, e.g. 12345_1.json and 12345_2.json.
     */
    private static final AtomicInteger sSeq = new AtomicInteger();

    /** A caught exception: recorded and sent in the background. */
    public static void uploadException(String pkg, Throwable tr, Context context) {
        // save returns null when the file could not be written, and then nothing is queued;
        // otherwise the pass sends every kept record of the package, not just this one.
        if (save(pkg, buildRecord(pkg, "exception", tr, context)) != null) {
            uploadCachedRecords(pkg, context);
        }
    }

    /**
     * An uncaught exception: recorded; with SDK_UPLOAD_IMMEDIATE (and init done) sent at once,
     * waiting for it (up to 10s) since the process ends next; otherwise sent by the next init.
     */
    public static void recordCrash(String pkg, Throwable tr, Context context) {
        // The record is written to disk before any send, so it survives a failed or timed-out
        // upload.
        File record = save(pkg, buildRecord(pkg, "crash", tr, context));
        // No immediate send while init is still running; the file stays on disk for a later pass.
        if (record != null && !GlobalConfig.initializing && GlobalConfig.isOn(pkg, CrabLite.SDK_UPLOAD_IMMEDIATE)) {
            try {
                // Blocks the crashing thread for up to 10s so the upload thread can post before
                // the process ends; a timeout is only logged, and the queued task is not
                // cancelled.
                uploadCachedRecords(pkg, context).get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                Logger.error(pkg, "upload crash immediately error!", e);
            }
        }
    }

    /** Sends the kept records of the package in the background. */
    public static Future<?> uploadCachedRecords(final String pkg, Context context) {
        // The task goes to UploadManager's single-thread executor, so it waits behind any upload
        // already queued; the Future lets recordCrash wait for it.
        return UploadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                sendCached(pkg);
            }
        });
    }

    /** Posts the file (multipart, part "file") to &lt;address&gt;/log and tells the callback. */
    public static void uploadLogs(final String pkg, final Context context, String path,
                                  final OnUploadFilesCallback callback) {
        final File file = new File(path);
        // A missing path or a directory is reported to the callback at once on the calling thread;
        // otherwise the callback runs later on the upload thread.
        if (!file.isFile()) {
            Logger.error(pkg, "log file not found: " + path);
            callback.onResult(false, "file not found: " + path);
            return;
        }
        UploadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // String.valueOf turns an unset appkey into the text "null" rather than throwing.
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("appkey", String.valueOf(GlobalConfig.get(pkg, CrabLite.SDK_APPKEY)))
                        .addFormDataPart("pkgName", pkg)
                        .addFormDataPart("CUID", DeviceIdCollector.getCuid(pkg, context))
                        .addFormDataPart("uid", UserInfoCollector.getUid(pkg))
                        .addFormDataPart("file", file.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), file))
                        .build();
                int code = UploadManager.getInstance().post(pkg, "/log", body);
                // post returns -1 when there is no address or the request fails, so 200..299 is
                // the only success range: 204/100 = 2 succeeds, -1/100 = 0 and 302/100 = 3 fail.
                boolean ok = code / 100 == 2;
                callback.onResult(ok, ok ? "ok" : "upload failed: " + code);
            }
        });
    }

    /** Tells the server of an app start (&lt;address&gt;/life), when uploads are allowed. */
    public static void appLife(final String pkg) {
        // Checked on the caller's thread before anything is built; when uploads are not allowed,
        // the start is dropped, not kept for later.
        if (!CrashSwitch.isUploadEnabled(pkg)) {
            return;
        }
        final JSONObject life = new JSONObject();
        // If a put fails, the fields set before it are still posted.
        try {
            putApp(pkg, life);
            life.put("uid", UserInfoCollector.getUid(pkg));
            life.put("uname", UserInfoCollector.getUname(pkg));
            life.put("startupTime", PageCollector.getStartupTime());
        } catch (Exception e) {
            Logger.error(pkg, "appLife record error!", e);
        }
        UploadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The answer code is ignored, so a failed /life post is not retried.
                UploadManager.getInstance().post(pkg, "/life", RequestBody.create(JSON, life.toString()));
            }
        });
    }

    /** After NativeCrashHandler.open: sends what the native catcher left, if it is loaded. */
    public static void enableNativeCrash(String pkg, Context context) {
        // isOpen is true only when open(pkg) loaded the native library.
        if (NativeCrashHandler.getInstance().isOpen(pkg)) {
            uploadCachedRecords(pkg, context);
        } else {
            Logger.error(pkg, "native crash reporting not enabled: no native catcher");
        }
    }

    private static File dir(String pkg) {
        return new File(CrabLite.FILE_PATH, "crab/" + pkg);
    }

    private static File save(String pkg, JSONObject record) {
        File dir = dir(pkg);
        // Time plus sequence keeps the names unique and sortable by age.
        File file = new File(dir, System.currentTimeMillis() + "_" + sSeq.incrementAndGet() + ".json");
        try {
            // A directory that is missing and cannot be created turns into the IOException path,
            // which returns null.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("can't create " + dir);
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(record.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            Logger.error(pkg, "save record error!", e);
            return null;
        }
    }

    /** Sends the kept records, oldest first, while CrashSwitch allows and the server takes them; on the calling thread. */
    static synchronized void sendCached(String pkg) {
        // listFiles gives null when the directory does not exist (nothing saved yet) or cannot be
        // read.
        File[] files = dir(pkg).listFiles();
        if (files == null) {
            return;
        }
        // Sorts by path name, which here means by the leading time, so older records go out first.
        Arrays.sort(files);
        for (File file : files) {
            // Re-checked before every file, since the network or today's count can change
            // mid-pass; once onSent brings the count up to SDK_ALL_CRASH_LIMIT, the next check
            // ends the pass.
            if (!CrashSwitch.isUploadEnabled(pkg)) {
                return;
            }
            try {
                String text;
                FileInputStream in = new FileInputStream(file);
                try {
                    text = IOUtils.toString(in, StandardCharsets.UTF_8);
                } finally {
                    in.close();
                }
                // Hex of the trace text's hashCode, so records with identical traces share one
                // per-day counter in CrashSwitch.
                String key = Integer.toHexString(new JSONObject(text).optString("errorTrace").hashCode());
                // A record over its same-crash limit is skipped but kept on disk, and later files
                // are still tried.
                if (!CrashSwitch.isSameCrashAllowed(pkg, key)) {
                    continue;
                }
                // On a non-2xx answer or -1 the pass stops, leaving this file and the later ones
                // for the next call.
                if (UploadManager.getInstance().post(pkg, "/crash", RequestBody.create(JSON, text)) / 100 != 2) {
                    return; // the rest waits for the next time
                }
                // The counts grow only after the server accepted the record, and the file is
                // deleted only after counting.
                CrashSwitch.onSent(pkg, key);
                file.delete();
            } catch (Exception e) {
                // An unreadable or non-JSON file is logged and skipped; it stays on disk and the
                // loop goes on.
                Logger.error(pkg, "send record " + file + " error!", e);
            }
        }
    }

    /**
     * Shared by crash records and the /life report.
     */
    private static void putApp(String pkg, JSONObject jo) throws Exception {
        jo.put("appkey", GlobalConfig.get(pkg, CrabLite.SDK_APPKEY));
        jo.put("pkgName", pkg);
        jo.put("appVN", GlobalConfig.get(pkg, CrabLite.SDK_APPVN));
        jo.put("appVC", GlobalConfig.get(pkg, CrabLite.SDK_APPVC));
        jo.put("channel", ChannelCollector.getChannel(pkg));
        Object developer = GlobalConfig.get(pkg, CrabLite.SDK_DEVELOPNAME);
        // The package's own developer name wins; the global one is the fallback.
        jo.put("developerName", developer != null ? developer : GlobalConfig.developerName);
    }

    /** The record: the fields of callBeforeNativeMethod, the throwable, the app and the device. */
    private static JSONObject buildRecord(String pkg, String type, Throwable tr, Context context) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", type);
            putApp(pkg, jo);
            jo.put("phoneTime", System.currentTimeMillis());
            jo.put("errorType", tr.getClass().getName());
            // JSONObject.put with a null value removes the key, so a throwable without a message
            // leaves errorLine out.
            jo.put("errorLine", tr.getMessage());
            StackTraceElement[] frames = tr.getStackTrace();
            // The top frame of the stack, or "N/A" when the throwable has no frames.
            jo.put("javaLine", frames.length > 0 ? frames[0].toString() : "N/A");
            StringWriter trace = new StringWriter();
            tr.printStackTrace(new PrintWriter(trace));
            jo.put("errorTrace", trace.toString());
            jo.put("processName", CrabLite.CURRENT_PNAME);
            jo.put("debug", GlobalConfig.isOn(pkg, CrabLite.SDK_DEBUG));
            // System fields are copied as top-level keys; there are none if SystemCollector.init
            // has not run.
            for (Map.Entry<String, Object> e : SystemCollector.getSysInfo().entrySet()) {
                jo.put(e.getKey(), e.getValue());
            }
            jo.put("memInfo", MemoryCollector.getMemInfo());
            jo.put("sysMemInfo", MemoryCollector.getSysMemInfo(pkg));
            jo.put("networkInfo", NetworkCollector.getNetworkInfo(pkg).trim());
            jo.put("uname", UserInfoCollector.getUname(pkg));
            jo.put("uid", UserInfoCollector.getUid(pkg));
            jo.put("usersCustom", UserInfoCollector.getUsersCustom(pkg));
            jo.put("batteryRate", BatteryCollector.getBatteryRate(pkg));
            jo.put("CUID", DeviceIdCollector.getCuid(pkg, context));
            jo.put("myAppCPUStat", CpuStatCollector.getCpuStat(pkg));
            jo.put("curPage", PageCollector.getCurPage());
            jo.put("startupTime", PageCollector.getStartupTime());
            jo.put("pageHistory", PageCollector.getPageHistory());
            jo.put("allThreadStacks", ThreadCollector.getAllThreadStacks());
            String storage = "N/A";
            // A separate try, so a StatFs failure yields "N/A" and does not abort the rest of the
            // record.
            try {
                storage = StorageCollector.getStorageInfo();
            } catch (Exception e) {
                Logger.error(pkg, "StorageCollector error!", e);
            }
            jo.put("internalStorageInfo", storage);
            if (GlobalConfig.isOn(pkg, CrabLite.SDK_SCREENSHOT)) {
                // Only with SDK_SCREENSHOT, from the activity LifecycleCollector reports as
                // current.
                jo.put("screenshot", screenshot(pkg, LifecycleCollector.getCurrentActivity()));
            }
            // Put last, so it also holds the log lines written while building this record, such as
            // a storage error.
            jo.put("logcat", Logger.getLines(pkg));
        } catch (Exception e) {
            // the fields put before the failure are still sent
            Logger.error(pkg, "build record error!", e);
        }
        // Returned even when building failed partway.
        return jo;
    }

    /** The Activity's window as a base64 PNG, or "" when there is none to draw. */
    private static String screenshot(String pkg, Activity activity) {
        if (activity == null) {
            return "";
        }
        try {
            View view = activity.getWindow().getDecorView();
            // A decor view that has not been laid out has width or height 0; createBitmap then
            // throws, which ends in the catch below.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The bitmap is freed once the PNG bytes are in the stream, before encoding.
            bitmap.recycle();
            // NO_WRAP keeps the base64 on one line inside the JSON string.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.error(pkg, "screenshot error!", e);
            return "";
        }
    }
}
