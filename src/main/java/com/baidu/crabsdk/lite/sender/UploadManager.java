package com.baidu.crabsdk.lite.sender;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.crabsdk.lite.GlobalConfig;
import com.baidu.crabsdk.lite.util.Logger;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传器: HTTP POSTs to the upload address (GlobalConfig.uploadDomain, or crashUrl when not
 * online) plus a path, through GlobalConfig.uploadProxy when set, each read at the time of the
 * upload. Uploads run one at a time on its own thread (execute).
 */
public class UploadManager {

    private static final UploadManager INSTANCE = new UploadManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "crablite-upload");
            t.setDaemon(true);
            return t;
        }
    });
    private OkHttpClient client;

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
    }

    /** The upload address, or null when none is set. */
    String getBaseUrl() {
        String base = GlobalConfig.isOnline ? GlobalConfig.uploadDomain : GlobalConfig.crashUrl;
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    Future<?> execute(Runnable task) {
        return executor.submit(task);
    }

    /**
     * POSTs the body to the address plus path on the calling thread; returns the HTTP code, or -1
     * when there is no address or client (init not run) or the request fails.
     */
    int post(String pkg, String path, RequestBody body) {
        String base = getBaseUrl();
        OkHttpClient c;
        synchronized (this) {
            c = client;
        }
        if (base == null || c == null) {
            Logger.info(pkg, base == null ? "no upload address set" : "UploadManager not initialized");
            return -1;
        }
        try {
            Request request = new Request.Builder().url(base + path).post(body).build();
            Response response = c.newBuilder().proxy(GlobalConfig.uploadProxy).build().newCall(request).execute();
            response.close();
            Logger.info(pkg, "POST " + path + ": " + response.code());
            return response.code();
        } catch (IOException | IllegalArgumentException e) {
            Logger.error(pkg, "POST " + path + " failed", e);
            return -1;
        }
    }
}
