/*
 * Core reporting contract: submit builds and queues a record, flush loads the cache file, and
 * pushCache sends what has been cached.
 */
package com.baidu.reportlib.api;

import com.baidu.reportlib.lib.IReportListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 上报核心: 组装记录, 缓存并发送
 */
public interface IReportCore {

    void submit(int logIndex, JSONObject item, Map<String, String> params, boolean immediate,
            IReportListener listener);

    // 加载cache文件并上报, immediate时随机延迟加载
    void flush(boolean immediate);

    // 发送已缓存的数据
    void pushCache(String item);
}
