/*
 * Probes real internet reachability by sending a GET to a fixed address through OkHttpUtil and
 * reporting the outcome through a CallBack. The constructor builds the tagged request once, and
 * every probe reuses it. stop hands the same tag back to the client.
 */
package com.baidu.common.network;

import com.baidu.common.log.BDLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkInfoUtil {

    private OkHttpUtil client;
    private Request request;
    private static final String resUrl = "http://www.baidu.com";
    private static final String resTag = "resTag";

    private static final String TAG = "NetworkInfoUtil";

    public NetworkInfoUtil() {
        client = new OkHttpUtil();
        request = new Request.Builder().url(resUrl).tag(resTag).build();
    }

    /**
     * type tells which stage is reported: NET_CONNECT for whether any response came back, NET_RES
     * for whether that response was usable.
     */
    public interface CallBack {
        int NET_CONNECT = 1;
        int NET_RES = 2;

        void onNetworkAvailable(int type, boolean isAv);
    }

    /**
     * On failure the callback fires once, with NET_CONNECT false. On a response it fires twice:
     * NET_CONNECT true, then NET_RES, true only for status 200 with at least one body byte read
     * into the 10-byte buffer.
     */
    public void isNetworkAvailable(final CallBack callBack) {
        client.get(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BDLog.i(TAG, "onFailure");
                BDLog.w(TAG, e.toString());
                callBack.onNetworkAvailable(CallBack.NET_CONNECT, false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    callBack.onNetworkAvailable(CallBack.NET_CONNECT, true);
                    int statusCode = response.code();
                    BDLog.i(TAG, "status code is " + statusCode);
                    if (statusCode != 200) {
                        BDLog.i(TAG, "status code can't equal to 200. code is " + statusCode);
                        callBack.onNetworkAvailable(CallBack.NET_RES, false);
                    } else {
                        byte[] buffer = new byte[10];

                        int size = response.body().byteStream().read(buffer);
                        if (size > 0) {
                            callBack.onNetworkAvailable(CallBack.NET_RES, true);
                        } else {
                            callBack.onNetworkAvailable(CallBack.NET_RES, false);
                        }
                    }
                } finally {
                    // closed, so that the connection goes back to the pool
                    response.close();
                }
            }
        });
    }

    public void stop() {
        client.stop(resTag);
    }

}
