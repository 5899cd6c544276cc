/*
 * Exposes a DeviceReporter through the host's ReportLibInterface, taking the device id from
 * Utility.getCuid.
 */
package com.baidu.reportlib.lib;

import android.content.Context;

import com.baidu.common.Utility;
import com.baidu.hive.ReportLibInterface;
import com.baidu.reportlib.core.DeviceReporter;

import java.util.Map;

/**
 * ReportLibInterface 的实现, 基于一个 {@link DeviceReporter}; 宿主创建后交给 Reporter.init
 */
public final class ReportLib implements ReportLibInterface {

    // 上报地址(base64)与cache目录, 须在init前设置
    private static String sUrl = "";
    private static String sCacheDir = "";

    private final DeviceReporter reporter = new DeviceReporter();

    /**
     * Stores static values that every later init uses, so one call covers all instances.
     */
    public static void setConfig(String url, String cacheDir) {
        sUrl = url;
        sCacheDir = cacheDir;
    }

    @Override
    public void init(Context context, String product, String version, String channel, boolean test) {
        // setIds runs first, so the reporter has its address and cache directory when init starts
        // it.
        reporter.setIds(sUrl, sCacheDir);
        reporter.init(context, Utility.getCuid(), product, version, channel, test);
    }

    @Override
    public void report(int cmdId, Map<String, String> data) {
        reporter.report(cmdId, data);
    }

    @Override
    public void reportNow(int cmdId, Map<String, String> data, IReportListener listener) {
        reporter.reportWithListener(cmdId, data, listener);
    }

    @Override
    public void reportCache() {
        reporter.flush();
    }
}
