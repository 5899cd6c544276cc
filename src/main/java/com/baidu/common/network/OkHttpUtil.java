/*
 * Sends requests on one shared OkHttpClient. get enqueues a request and reports through the
 * callback on OkHttp's own threads; stop cancels every queued or running call whose request
 * carries the given tag.
 */
package com.baidu.common.network;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpUtil {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public void get(Request request, Callback callback) {
        CLIENT.newCall(request).enqueue(callback);
    }

    public void stop(Object tag) {
        for (Call call : CLIENT.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : CLIENT.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
