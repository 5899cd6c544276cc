/*
 * Queues report items in memory, moves them to the cache file, and hands out merged batches for
 * sending.
 */
package com.baidu.reportlib.api;

/**
 * 上报缓存
 */
public interface ICache {

    void flush(boolean immediate);

    void enqueue(String item, boolean immediate);

    // 发送队列转存到cache文件
    void drainQueue();

    boolean isEmpty();

    // 取出待发送的一批数据(合并后)
    String pollMerged();

    // 发送结果, 失败时backup写回cache文件
    void sendImmediate(boolean status, String backup);
}
