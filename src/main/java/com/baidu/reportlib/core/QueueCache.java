/*
 * Cache behind the reporter with three holding areas: sendQueue for immediate items, logItems for
 * records loaded back from the file, and backupQueue for batches built from logItems.
 * Non-immediate items, items drained from sendQueue and failed sends are encrypted and appended to
 * the file. Loading the file passes records through pushCache into logItems, and flushBatch merges
 * them into backupQueue, then signals the core with pushCache(""). pollMerged hands out the next
 * payload and prefers sendQueue.
 */
package com.baidu.reportlib.core;

import static com.baidu.reportlib.core.Logger.logAt;
import static com.baidu.reportlib.core.Logger.logDebug;
import static com.baidu.reportlib.core.Logger.logWarn;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.reportlib.api.IReportCore;
import com.baidu.reportlib.cache.BaseCache;
import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.util.RandomUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用上报缓存.
 * 基类缓存队列{@link com.baidu.reportlib.cache.BaseCache}, 发送队列{@link LinkedBlockingQueue}, 缓存条目{@link #logItems}
 *
 */
public final class QueueCache extends BaseCache {

    // 缓存数据, 总大小超过32K时合并后再转储
    private final List<String> logItems = new ArrayList<>();
    private final Queue<String> sendQueue = new LinkedBlockingQueue<>();

    // backup
    private final Queue<String> backupQueue = new LinkedBlockingQueue<>();

    private int cacheItemSize = 0;
    /**
     * Set once encryptAndStore has triggered a reload because of file size, so later writes past
     * 100K do not reload again until flush clears it.
     */
    private boolean reported = false;


    public QueueCache(IReportCore core, File dir, String key) {
        super(core, dir, key);
    }

    @Override
    public final void flush(boolean immediate) {
        reported = false;
        super.flush(immediate);
    }

    @Override
    public final void enqueue(String item, boolean immediate) {
        if (TextUtils.isEmpty(item)) {
            return;
        }

        if (immediate) {
            sendQueue.offer(item);
            // Caps sendQueue at 102400 items by dropping the oldest first.
            while (sendQueue.size() >= 100 * 1024) {
                logAt(Log.WARN, "over max size,do pop");
                sendQueue.poll();
            }
            return;
        }

        encryptAndStore(item);
    }

    @Override
    public final void drainQueue() {
        while (sendQueue.size() > 0) {
            encryptAndStore(sendQueue.poll());
        }
    }

    @Override
    public final boolean isEmpty() {
        return sendQueue.isEmpty() && backupQueue.isEmpty();
    }

    @Override
    public final String pollMerged() {
        // With two or more queued items, each is parsed as a JSON array and appended to the first
        // until it holds at least 40 objects or the queue is empty. For example, three arrays of
        // 15 give 15, 30 and 45, returned as one 45-object payload.
        if (sendQueue.size() > 1) {
            // 多条数据合并发送
            // Merge report agg to one pack
            try {
                String item = sendQueue.poll();
                JSONArray array = new JSONArray(item);
                int old = array.length();
                while (array.length() < 40) {
                    item = sendQueue.poll();
                    if (item == null) {
                        break;
                    }
                    JSONArray extra = new JSONArray(item);
                    for (int i = 0; i < extra.length(); ++i) {
                        array.put(extra.getJSONObject(i));
                    }
                }
                logDebug("merge form %d to %d", old, array.length());
                return array.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 优先从发送队列取数据, 为空时取备份队列
        String item = sendQueue.poll();
        if (TextUtils.isEmpty(item)) {
            item = backupQueue.poll();
        }
        return item;
    }

    @Override
    public final void sendImmediate(boolean status, String backup) {

        // A failed send is written back to the encrypted file, so it comes back on the next load;
        // a successful send needs no action.
        if (!status) {
            encryptAndStore(backup);
        }
    }

    @Override
    public final void pushCache(String item) {
        synchronized (this) {
            int length = item.length();
            logDebug("pushCache:%s", ReportConfig.verbose ? item : String.valueOf(length));
            // Trace: with 30000 characters held, a 3000-character item makes 33000, which is more
            // than 32768. The held items are batched first, and the new item starts the next batch
            // at 3000.
            if (cacheItemSize + length > 32 * 1024) {
                // cacheItem总大小超过32K,自动刷写
                flushBatch();
            }

            cacheItemSize += length;
            logItems.add(item);
        }
    }

    private void flushBatch() {
        // A single held item is queued as it is. Several are merged: each is parsed first as a
        // JSON array whose objects are copied, otherwise as one JSON object, and entries that are
        // neither are dropped.
        if (logItems.size() == 1) {
            enqueueBackup(logItems.get(0));
        } else if (logItems.size() > 0) {
            try {
                // 将多个缓存合成为JSONArray
                JSONArray array = new JSONArray();

                for (String kv : logItems) {
                    try {
                        JSONArray arr = new JSONArray(kv);
                        for (int k = 0; k < arr.length(); k += 1) {
                            array.put(arr.getJSONObject(k));
                        }
                        continue;
                    } catch (Exception ignore) {
                        logAt(Log.WARN, ignore.toString());
                    }
                    try {
                        JSONObject o = new JSONObject(kv);
                        array.put(o);
                    } catch (Exception ex) {
                        logAt(Log.WARN, ex.toString());
                    }
                }

                // 构造为json
                if (array.length() > 0) {
                    enqueueBackup(array.toString());
                }

            } catch (Exception e) {
                logAt(Log.WARN, e.toString());
            }
        }

        logItems.clear();
        cacheItemSize = 0;
    }

    @Override
    public final void clearCache() {
        synchronized (this) {
            // Runs from BaseCache.loadCache's finally while QueueCache.loadCache holds this lock,
            // so the file is deleted and its loaded records batched in one locked step.
            file.delete();
            flushBatch();
        }
    }

    @Override
    public final void loadCache(boolean immediate) {
        // Immediate loads first wait RandomUtil.randomDelay(ReportConfig.maxLoadDelay) seconds.
        // Reading then runs under this lock, so it cannot interleave with encryptAndStore or
        // pushCache.
        int random = immediate ? RandomUtil.randomDelay(ReportConfig.maxLoadDelay) : 0;
        int delayTime = 1000 * random;
        try {
            logDebug("load cache-delay[%d]sec", random);
            Thread.sleep(delayTime);
            logAt(Log.DEBUG, "load cache-begin");
            synchronized (this) {
                super.loadCache(immediate);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void enqueueBackup(String cache) {
        try {
            backupQueue.offer(cache);
            // Once the queue reaches 10239 entries, the oldest one is dropped.
            if (backupQueue.size() >= 10239) {
                backupQueue.poll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 通知上报核心处理
        reporter.pushCache("");
    }

    /**
     * 构建队列消息,加密并记录到 {@link QueueCache#file}
     *
     * @param item 待发送的明文数据
     */
    private void encryptAndStore(String item) {
        if (TextUtils.isEmpty(item)) {
            return;
        }

        // 写入到本地cache文件
        synchronized (this) {
            String content = AesCipher.encrypt(item, ReportConfig.aesKey);
            if (TextUtils.isEmpty(content)) {
                logAt(Log.WARN, "report encrypt error");
                return;
            }

            // Base64 output never contains '|', so this separator cannot appear inside a record
            // and parseCacheItem can split on it.
            content += "|";  // interval by '|'
            int size = content.length();
            if (isTooLarge(size)) {
                logWarn("large size data=%d", size);
                return;
            }

            // 文件将超过上限时清空重写
            boolean reinit = isTooLarge(size + file.length());
            writeCache(content, reinit);

            // 文件达到100K时触发一次上报
            final int MAX_CACHE_SIZE = 100 * 1024;
            // Reaching 100K reloads the file at once on this thread; that batches its records and
            // deletes the file. The reported flag limits this to once per flush.
            boolean reach = file.length() >= MAX_CACHE_SIZE;
            if (reach && !reported) {
                reported = true;
                logAt(Log.WARN, "reach specific size to report");
                super.loadCache(false);
            } else if (reach) {
                logAt(Log.WARN, "reach specific size many times,ignore report");
            }
        }
    }
}
