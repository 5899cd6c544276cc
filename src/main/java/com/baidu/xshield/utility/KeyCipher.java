/*
 * Sends key-exchange bytes to the service named in the app manifest and returns the reply text.
 * transform reads the base address from the manifest meta-data at every call, adds the given name
 * as one path segment, and posts the bytes as octet-stream.
 */
package com.baidu.xshield.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// the key exchange with the part's service: POST the data to <service url>/<name>, the answer is its JSON text
public final class KeyCipher {

    // manifest meta-data key of the service address
    public static final String URL_KEY = "XSHIELD_KEY_SERVICE_URL";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;

    public KeyCipher(final Context context) {
        this.context = context;
    }

    public String transform(final String name, final byte[] data) throws Exception {
        ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String base = appInfo.metaData == null ? null : appInfo.metaData.getString(URL_KEY);
        // With no address set, the problem is recorded and null is returned, the same result a
        // non-2xx reply gives.
        if (TextUtils.isEmpty(base)) {
            ErrorReporter.record(new IllegalStateException("no " + URL_KEY));
            return null;
        }
        HttpUrl url = HttpUrl.get(base).newBuilder().addPathSegment(name).build();
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.get("application/octet-stream"), data)).build();
        // try-with-resources closes the response on every path; transport errors reach the caller
        // as exceptions.
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        }
    }
}
