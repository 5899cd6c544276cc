/*
 * Keeps report records in one file per key, named key_rpt_cache or rpt_cache, as Base64 AES
 * ciphertexts each ended by '|'. flush starts a thread that runs loadCache. loadCache reads the
 * file in 32 KB chunks, rejoins records split across chunks, decrypts them, hands each to the
 * subclass's pushCache and then calls clearCache. Subclasses supply pushCache and clearCache and
 * append records through writeCache.
 */
package com.baidu.reportlib.cache;

import static com.baidu.reportlib.core.Logger.logAt;
import static com.baidu.reportlib.core.Logger.logDebug;
import static com.baidu.reportlib.core.Logger.logWarn;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.baidu.common.file.QuietlyClose;
import com.baidu.reportlib.api.ICache;
import com.baidu.reportlib.api.IReportCore;
import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.core.AesCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

public abstract class BaseCache implements ICache {

    /**
     * 4 MB limit. loadCache deletes a larger file unread, and isTooLarge tells subclasses when a
     * write would reach this size.
     */
    private static final int CACHE_LIMIT = 4096 * 1024;   // cache的空间上限, 超过则丢弃

    protected final File file;

    protected final IReportCore reporter;

    /**
     * Holds the start of a record cut off at a chunk boundary, which is carried into the next
     * parseCacheItem call.
     */
    private String pending; // 待发送的数据


    public BaseCache(IReportCore core, File dir, String key) {
        String name;
        if (!TextUtils.isEmpty(key)) {
            name = key + "_rpt_cache";
        } else name = "rpt_cache";
        file = new File(dir, name);
        reporter = core;
    }

    /**
     * 刷新Cache
     */
    @Override
    public void flush(final boolean immediate) {
        // 异步加载本地cache
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadCache(immediate);
            }

        }).start();
    }

    public void loadCache(boolean immediate) {
        if (file.length() > CACHE_LIMIT) {
            // cache太大,认为存在问题不再上报
            boolean del = file.delete();
            logWarn("cache file was corrupted,del=%b", del);
            return;
        } else if (file.length() <= 0) {
            logDebug("empty cache file");
            return;
        }

        // Reset before reading, so a fragment left from an earlier load is not glued onto this
        // file's first record.
        pending = "";
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buff = new byte[32 * 1024];
            int read;
            while ((read = in.read(buff)) > 0) {
                if (read != buff.length) {
                    buff = Arrays.copyOf(buff, read);
                }
                String cache = new String(buff);
                parseCacheItem(cache);
            }
            in.close();
        } catch (Exception e) {
            logAt(Log.VERBOSE, "report loadCache:" + e.toString());
        } finally {
            QuietlyClose.close(in);
            // clearCache runs in finally, so it follows every load that passed the size checks,
            // including one that failed mid-read.
            clearCache();
        }

    }

    public abstract void pushCache(String item);

    protected final void writeCache(String data, boolean rebuild) {
        RandomAccessFile raf = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // In "rws" mode each write reaches storage synchronously. With rebuild set, the file
            // is first truncated; otherwise the record is appended at the end.
            raf = new RandomAccessFile(file, "rws");
            if (rebuild) {
                raf.setLength(0);
            } else {
                raf.seek(file.length());
            }

            raf.write(data.getBytes("UTF-8"));
        } catch (Exception e) {
            logAt(Log.ERROR, e.toString());
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                    logAt(Log.WARN, e.toString());
                }
            }
        }

    }

    public abstract void clearCache();

    /**
     * 解析cache内容,以'|'分隔,逐条解密后加入缓存
     *
     * @param cache 文本内容
     */
    private void parseCacheItem(String cache) {
        pending += cache;
        String[] records = pending.split("\\|");
        // split drops trailing empty strings. Trace: pending "B" plus chunk "C|D|" gives records
        // BC and D with clear=true, so both are decoded. With chunk "C|D" instead, BC is decoded
        // and D stays in pending.
        boolean clear = cache.lastIndexOf("|") == cache.length() - 1;
        if (clear) {
            pending = "";
        }

        for (int i = 0, len = records.length; i < len; i += 1) {
            String record = records[i];
            boolean tail = i == len - 1;
            if (tail && !clear) {
                // 不完整的记录
                // 完整的record应该是 content| 因此存在末尾分片
                pending = record;
                break;
            }
            // 解密出错, 对应异常cache item
            byte[] key = ReportConfig.aesKey;
            // A record that decrypts to an empty string is skipped, and so is one longer than 32K
            // characters after decryption.
            byte[] srcArr = Base64.decode(record, Base64.NO_WRAP);
            String content = AesCipher.decrypt(srcArr, key);
            if (TextUtils.isEmpty(content)) {
                logAt(Log.ERROR, "encrypt cache item error");
                continue;
            }

            int size = content.length();
            if (size > 1024 * 32) {
                logWarn("cache is too large[%d], continued", size);
                continue;
            }
            // 添加到缓存队列
            pushCache(content);
        }
    }

    protected static boolean isTooLarge(long size) {
        return size >= CACHE_LIMIT;
    }
}
