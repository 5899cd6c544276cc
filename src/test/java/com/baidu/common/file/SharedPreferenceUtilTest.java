/*
 * Tests that SharedPreferenceUtil writes values through to storage and reads them back after a
 * fresh load. reinit uses reflection to clear the private init flag and the cached values map,
 * then calls init again. Other test classes call it to start from stored state.
 */
package com.baidu.common.file;

import static org.junit.Assert.*;

import com.baidu.common.file.SharedPreferenceUtil.Type;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceUtilTest {
    private final SharedPreferenceUtil sp = SharedPreferenceUtil.INSTANCE;

    // forgets the cache and loads it again, as a new process would
    public static void reinit() throws Exception {
        SharedPreferenceUtil sp = SharedPreferenceUtil.INSTANCE;
        // init and values are private fields. Clearing init lets init run a second time, and
        // emptying values means any value read afterwards had to come from storage.
        Field init = SharedPreferenceUtil.class.getDeclaredField("init");
        init.setAccessible(true);
        init.set(sp, false);
        Field values = SharedPreferenceUtil.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map<?, ?>) values.get(sp)).clear();
        // This must follow the clearing, so that the reload refills the emptied map.
        sp.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void valuesAreWrittenThroughAndReloadedByTheNextInit() throws Exception {
        // Starting from a reload keeps state cached by earlier tests in the same JVM out of this
        // one.
        reinit();
        sp.setLong(Type.FIRST_INSTALL_APP_TIME, 42L);
        sp.setString(Type.LOCATION, "39.91,116.4");
        sp.setBool(Type.FirstScanReport, false);
        sp.setInt(Type.StartCount, 3);

        // The second reload proves the setters reached storage and did not only fill the map.
        reinit();

        assertEquals(42L, (long) sp.getValue(Type.FIRST_INSTALL_APP_TIME, 0L));
        assertEquals("39.91,116.4", sp.getValue(Type.LOCATION, null));
        assertFalse(sp.getValue(Type.FirstScanReport, true));
        // getInt takes the key as a plain string, here the name of the Type constant. An unknown
        // key returns its default, 7.
        assertEquals(3, sp.getInt("StartCount", 0));
        assertEquals(7, sp.getInt("missing", 7));
    }
}
