/*
 * Builds the product, version, supply and os query parameters for report requests.
 */
package com.baidu.reportlib.util;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报请求参数
 */
public final class ReportParams {

    /**
     * @param sdkInt 系统API级别, 小于0时取本机的
     */
    public static Map<String, String> build(String prod, String version, String chan, int sdkInt) {
        Map<String, String> params = new HashMap<>();
        params.put("product", prod);
        params.put("version", version);
        params.put("supply", chan);
        // A negative sdkInt falls back to this device's API level; for example, -1 on API 30 gives
        // "30".
        params.put("os", String.valueOf(sdkInt < 0 ? Build.VERSION.SDK_INT : sdkInt));
        return params;
    }
}
