/*
 * Downloads through OkHttp: the body of a successful GET goes into the temp file, which then
 * becomes the file at the save path. A failed status returns false; a network failure throws, so
 * SimpleDownloader can fall back to HttpUtil.
 */
package com.baidu.common.network;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpClient {

    public static final HttpClient instance = new HttpClient();

    private final OkHttpClient client = new OkHttpClient();

    private HttpClient() {
    }

    public boolean download(String url, String savePath, File tempFile) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            return HttpUtil.save(response.body().byteStream(), savePath, tempFile);
        } finally {
            response.close();
        }
    }
}
