package com.baidu.hive;

import android.content.Context;

import com.baidu.reportlib.lib.IReportListener;

import java.util.Map;

/**
 * 上报接口, 由宿主注入 {@link Reporter} (实现见 {@link com.baidu.reportlib.lib.ReportLib})
 */
public interface ReportLibInterface {

    void init(Context context, String product, String version, String channel, boolean test);

    // 写入cache, 随下次刷新上报
    void report(int cmdId, Map<String, String> data);

    // 立即上报, 结果告知listener(可为null)
    void reportNow(int cmdId, Map<String, String> data, IReportListener listener);

    // 上报cache中的数据
    void reportCache();
}
