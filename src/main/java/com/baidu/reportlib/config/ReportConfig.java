/*
 * Process-wide report settings kept in public static fields, which the engine and the endpoint
 * read directly. apiUrl is read when a ReportEngine is built, while params and gzipEnabled are
 * read at each post, so configure must run before the engine is created.
 */
package com.baidu.reportlib.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报配置
 */
public final class ReportConfig {

    public static boolean debug = false;          // 输出日志
    public static boolean verbose = false;        // 日志中输出完整的上报内容
    public static boolean contextFlag = true;     // 持有ApplicationContext, 否则持有传入的context
    public static boolean forbidEnabled = true;   // 服务端可禁报
    public static byte[] aesKey;                  // cache文件加密key
    public static int maxLoadDelay = 10;          // 启动时加载cache的最大随机延迟(秒)
    public static int intervalSeconds = 30;       // 发送失败后重试的间隔(秒)
    public static int retryLimit = 10;            // 发送失败后的重试次数
    public static boolean gzipEnabled = false;    // 请求体gzip压缩
    public static String apiUrl = "";             // 上报地址
    public static Map<String, String> params = new HashMap<>();  // 请求参数

    /**
     * The params map is stored as given, not copied, so later changes the caller makes to it reach
     * every request.
     */
    public static void configure(String apiUrl, Map<String, String> params, byte[] aesKey, boolean debug) {
        ReportConfig.apiUrl = apiUrl;
        ReportConfig.params = params;
        ReportConfig.aesKey = aesKey;
        ReportConfig.debug = debug;
    }
}
