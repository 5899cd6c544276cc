/*
 * Builds each submitted item into a one-record JSON array and either sends it at once, with the
 * result going to a listener, or queues it in the QueueCache. All sending runs as tasks on one
 * single-thread executor, so sends from this class happen one after another. The sender task
 * drains the cache batch by batch while a network is connected, and the loader task has the cache
 * reload its file. send retries a batch, reports the outcome to the cache, and passes the server's
 * ban seconds to the worker.
 */
package com.baidu.reportlib.engine;

import static com.baidu.reportlib.core.Logger.logAt;
import static com.baidu.reportlib.core.Logger.logDebug;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.reportlib.api.IReportCore;
import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.core.QueueCache;
import com.baidu.reportlib.core.ReportClient;
import com.baidu.reportlib.lib.IReportListener;
import com.baidu.reportlib.util.ContextHelper;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报核心: 组装记录交给 {@link QueueCache}, 在后台线程经 {@link ReportClient} 发送
 */
public final class ReportEngine implements IReportCore {

    private final QueueCache cache;
    /**
     * Built from ReportConfig.apiUrl at construction, so the address must be configured before the
     * engine exists.
     */
    private final ReportClient client = new ReportClient(ReportConfig.apiUrl);
    /**
     * One thread runs every sender, loader and immediate send, in the order they were scheduled.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // 禁报状态, 由服务端应答更新
    public ReportWorker worker;

    private final Runnable sender = new Runnable() {
        @Override
        public void run() {
            while (!cache.isEmpty()) {
                // Checked before each batch, so losing the network partway through stops the loop
                // at the next batch.
                if (!ContextHelper.isOnline()) {
                    // 无网络, 发送队列与已从cache文件加载的数据一并转存cache文件, 待网络恢复后上报
                    cache.drainQueue();
                    while (!cache.isEmpty()) {
                        // Each polled batch is handed back with status false until memory is
                        // empty, so nothing is posted while offline.
                        cache.sendImmediate(false, cache.pollMerged());
                    }
                    return;
                }
                String batch = cache.pollMerged();
                // An empty poll, or a batch that still failed after all its retries, ends the run;
                // send has already passed a failed batch to the cache, and drainQueue moves the
                // rest of the queue to the file.
                if (TextUtils.isEmpty(batch) || !send(batch)) {
                    cache.drainQueue();
                    return;
                }
            }
        }
    };

    // 经cache的flush加载cache文件(并重置其100K上报标记), 加载的数据随后通知发送
    private final Runnable loader = new Runnable() {
        @Override
        public void run() {
            cache.flush(false);
        }
    };

    public ReportEngine(Context context, File cacheDir) {
        cache = new QueueCache(this, cacheDir, "");
    }

    @Override
    public void submit(int logIndex, JSONObject item, Map<String, String> params, boolean immediate,
            final IReportListener listener) {
        final String record;
        try {
            // Copied through its string form, so adding log_index and data leaves the caller's
            // object unchanged.
            JSONObject o = new JSONObject(item.toString());
            o.put("log_index", logIndex);
            o.put("data", new JSONObject(params));
            // Wrapped in a one-element array, the form the endpoint posts.
            record = new JSONArray().put(o).toString();
        } catch (Exception e) {
            logAt(Log.ERROR, e.toString());
            // A record that cannot be built is logged and dropped, and the listener is not called.
            return;
        }

        // An immediate send with a listener skips the queue and reports its own result; a failure
        // still reaches the cache through send.
        if (immediate && listener != null) {
            // 单独发送以告知结果
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(send(record));
                }
            });
            return;
        }
        // Without a listener the record is queued; only an immediate record also schedules the
        // sender here.
        cache.enqueue(record, immediate);
        if (immediate) {
            executor.execute(sender);
        }
    }

    @Override
    public void flush(boolean immediate) {
        cache.flush(immediate);
    }

    @Override
    public void pushCache(String item) {
        // 内存中有数据(cache加载后的通知)时发送, 否则排在进行中的发送之后加载cache文件
        executor.execute(cache.isEmpty() ? loader : sender);
    }

    /**
     * 发送一批数据, 失败时每隔intervalSeconds重试, 至多retryLimit次; 仍失败则写回cache
     */
    private boolean send(String batch) {
        int forbid = -1;
        // Makes at most retryLimit + 1 posts and stops at the first non-negative answer. For
        // example, with retryLimit 10 and intervalSeconds 30, a batch that always fails takes 11
        // posts and 300 seconds of waiting.
        for (int i = 0; i <= ReportConfig.retryLimit && forbid < 0; i++) {
            if (i > 0) {
                try {
                    Thread.sleep(ReportConfig.intervalSeconds * 1000L);
                } catch (InterruptedException e) {
                    // An interrupt ends the retries, and the batch counts as failed.
                    break;
                }
            }
            forbid = client.endpoint.post(batch);
        }
        boolean success = forbid >= 0;
        logDebug("send result=%b", success);
        cache.sendImmediate(success, batch);
        // Only a successful answer updates the ban state; with no worker set, the forbid seconds
        // are ignored.
        if (success && worker != null) {
            worker.update(forbid);
        }
        return success;
    }
}
