/*
 * Public reporter contract: init takes the device and product identity, setIds takes the report
 * address and cache directory, and the report methods send either a ready JSON item or a log index
 * with parameters, optionally with a result callback.
 */
package com.baidu.reportlib.api;

import android.content.Context;

import com.baidu.reportlib.lib.IReportListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 上报器
 */
public interface IReporter {

    void init(Context ctx, String deviceId, String prod, String version, String chan, boolean debug);

    // 上报地址(base64)与cache目录
    void setIds(String url, String cacheDir);

    void report(JSONObject reportItem, Map<String, String> params);

    void reportWithCallback(JSONObject reportItem, Map<String, String> params, IReportListener callback);

    // 上报cache中的数据
    void flush();

    void report(int logIndex, Map<String, String> params);

    void reportWithListener(int logIndex, Map<String, String> params, IReportListener callback);
}
