/*
 * Posts one batch of records to the configured address, with ReportConfig.params as query
 * parameters and the body optionally gzip-compressed. Success and the ban time share one return
 * value: -1 for any failure, otherwise the non-negative forbid seconds from the reply.
 */
package com.baidu.reportlib.net;

import static com.baidu.reportlib.core.Logger.logAt;

import android.util.Log;

import com.baidu.reportlib.config.ReportConfig;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报接口: POST 一批记录(JSON数组), 请求参数在URL中
 */
public final class ReportEndpoint {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One OkHttp client is shared by all endpoints, so connections and threads are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String apiUrl;

    public ReportEndpoint(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /**
     * @return 失败为-1; 成功(HTTP 200)时为应答中的禁报秒数 "forbid", 0为未禁报
     */
    public int post(String batch) {
        try {
            HttpUrl.Builder url = HttpUrl.get(apiUrl).newBuilder();
            // Parameters are read at each post, so changes to ReportConfig.params apply from the
            // next batch on.
            for (Map.Entry<String, String> e : ReportConfig.params.entrySet()) {
                url.addQueryParameter(e.getKey(), e.getValue());
            }
            byte[] body = batch.getBytes("UTF-8");
            Request.Builder request = new Request.Builder().url(url.build());
            // The gzip flag is also read at each call; the header tells the server that the body
            // is compressed.
            if (ReportConfig.gzipEnabled) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(out);
                gzip.write(body);
                gzip.close();
                body = out.toByteArray();
                request.header("Content-Encoding", "gzip");
            }
            Response response = CLIENT.newCall(request.post(RequestBody.create(JSON, body)).build()).execute();
            try {
                if (response.code() != 200) {
                    logAt(Log.WARN, "report http " + response.code());
                    return -1;
                }
                try {
                    // A negative forbid is raised to 0 so it cannot be mistaken for failure; a
                    // missing key also gives 0.
                    return Math.max(0, new JSONObject(response.body().string()).optInt("forbid", 0));
                } catch (JSONException e) {
                    return 0;   // 应答不是JSON: 未禁报
                }
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // A bad address, an I/O error or an encoding error ends here as -1, the same result a
            // non-200 code gives.
            logAt(Log.WARN, "report post:" + e.toString());
            return -1;
        }
    }
}
