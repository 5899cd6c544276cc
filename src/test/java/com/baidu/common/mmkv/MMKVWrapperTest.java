/*
 * Tests two things that rely on the same init call, made with the application before each test.
 * MMKVWrapper must keep typed values per area. RateLimiter must allow an area/key pair only once
 * its interval has passed since the last record. The first test reads one value through MMKV
 * directly to show where the wrapper stores it. The second checks that both area and key scope the
 * throttle.
 */
package com.baidu.common.mmkv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.common.ratelimiter.RateLimiter;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MMKVWrapperTest {

    @Before
    public void setUp() {
        // Both MMKVWrapper and RateLimiter are used only after this init call with the
        // application.
        RateLimiter.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void typedValuesRoundTripPerArea() {
        MMKVWrapper.putString("areaA", "s", "v");
        MMKVWrapper.putInt("areaA", "i", 7);
        MMKVWrapper.putLong("areaA", "l", 1L << 40);
        MMKVWrapper.putFloat("areaA", "f", 1.5f);
        MMKVWrapper.putBoolean("areaA", "b", true);

        assertEquals("v", MMKVWrapper.getString("areaA", "s", null));
        // Reading the key through MMKV with the ID "areaA" and mode 2 returns the wrapper's value,
        // so each area is that MMKV instance.
        assertEquals("v", MMKV.mmkvWithID("areaA", 2).getString("s", null));
        assertEquals(7, MMKVWrapper.getInt("areaA", "i", 0));
        assertEquals(1L << 40, MMKVWrapper.getLong("areaA", "l", 0L));
        assertEquals(1.5f, MMKVWrapper.getFloat("areaA", "f", 0f), 0f);
        assertTrue(MMKVWrapper.getBoolean("areaA", "b", false));

        // areaB was never written, so its reads return the defaults. Areas do not share keys.
        assertEquals("d", MMKVWrapper.getString("areaB", "s", "d"));
        assertEquals(-1, MMKVWrapper.getInt("areaB", "i", -1));
    }

    @Test
    public void keyIsThrottledWithinItsInterval() throws Exception {
        // test is true while the pair may run. After record, the same area and key is blocked for
        // a minute, while another key, or the same key in another area, is not.
        assertTrue(RateLimiter.test("limits", "k", RateLimiter.ONE_MINUTE));
        RateLimiter.record("limits", "k");
        assertFalse(RateLimiter.test("limits", "k", RateLimiter.ONE_MINUTE));
        assertTrue(RateLimiter.test("limits", "other", RateLimiter.ONE_MINUTE));
        assertTrue(RateLimiter.test("other", "k", RateLimiter.ONE_MINUTE));

        Thread.sleep(30);
        // Thirty milliseconds after the record, a 20 ms interval has passed and the key is allowed
        // again, so the interval is in milliseconds.
        assertTrue(RateLimiter.test("limits", "k", 20));
    }
}
