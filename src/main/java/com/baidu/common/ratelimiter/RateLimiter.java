/*
 * Throttles actions per key by storing each key's last-use time through MMKVWrapper, grouped by a
 * type the caller chooses. Callers check a key with test and, when the action is allowed, stamp
 * the time with record.
 */
package com.baidu.common.ratelimiter;

import android.content.Context;

import com.baidu.common.log.BDLog;
import com.baidu.common.mmkv.MMKVWrapper;

public class RateLimiter {

    public static final String TAG = "RateLimiter";

    public static final long ONE_SECOND = 1000L;
    public static final long ONE_MINUTE = ONE_SECOND * 60;
    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long ONE_DAY = ONE_HOUR * 24;
    public static final long ONE_WEEK = ONE_DAY * 7;

    private static volatile Context appContext;

    private RateLimiter() {

    }

    public static void init(Context context) {
        if (appContext == null) {
            appContext = context;

            MMKVWrapper.init(context);
        }
    }

    /**
     * 对指定 key 进行频率限制测试
     *
     * @param type           该 key 所属的类型, 用于 MMKV 存储数据时区分数据库, 建议每一个业务类型调用方填写独立的类型命名
     * @param key            限制频率的 key
     * @param interval_limit 时间间隔限制
     * @return true 为不限制访问, false 为限制访问
     */
    public static boolean test(String type, String key, long interval_limit) {
        // -1 marks a key that was never recorded. Taking the absolute gap means a clock that moved
        // back also blocks. Example: recorded at 10,000 ms with a 60,000 ms limit, a test at
        // 50,000 blocks and one at 71,000 passes.
        Long now = System.currentTimeMillis();
        Long old = MMKVWrapper.getLong(type, key, -1L);
        if (old != -1L && Math.abs(now - old) <= interval_limit) {
            BDLog.i(TAG, "exceed access frequently limit, old time : " + old + ", new time : " + now);
            return false;
        }

        return true;
    }

    /**
     * 记录 key 最后所有访问时间
     *
     * @param type 该 key 所属的类型, 用于 MMKV 存储数据时区分数据库, 建议每一个业务类型调用方填写独立的类型命名
     * @param key  限制频率的 key
     */
    public static void record(String type, String key) {
        // test never writes, so a key is never throttled unless this is called.
        MMKVWrapper.putLong(type, key, System.currentTimeMillis());
    }
}
