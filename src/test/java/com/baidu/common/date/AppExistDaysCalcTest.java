/*
 * Checks that AppExistDaysCalc counts calendar days from the stored first-install time, with the
 * install day as day one.
 */
package com.baidu.common.date;

import static org.junit.Assert.*;

import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.file.SharedPreferenceUtil.Type;
import com.baidu.common.file.SharedPreferenceUtilTest;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppExistDaysCalcTest {
    private final SharedPreferenceUtil sp = SharedPreferenceUtil.INSTANCE;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        // The default zone is forced to UTC so that local calendar days match the UTC dates built
        // below; tearDown restores the real zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SharedPreferenceUtilTest.reinit();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private int daysSince(LocalDateTime first) {
        // Overwrites the stored install time, so getDays measures from the given moment.
        sp.setLong(Type.FIRST_INSTALL_APP_TIME, first.toInstant(ZoneOffset.UTC).toEpochMilli());
        return AppExistDaysCalc.getDays();
    }

    @Test
    public void theFirstCallIsDayOneAndEachCalendarDayAddsOne() {
        long before = System.currentTimeMillis();
        // The first call stores the current time as the install time and returns 1.
        assertEquals(1, AppExistDaysCalc.getDays());
        assertTrue(sp.getValue(Type.FIRST_INSTALL_APP_TIME, 0L) >= before);

        // today, yesterday, the day before: at any hour
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        assertEquals(1, daysSince(today.atStartOfDay()));
        // 23:59:59 yesterday already counts as 2, so days are calendar dates, not 24-hour spans.
        assertEquals(2, daysSince(today.minusDays(1).atTime(23, 59, 59)));
        assertEquals(3, daysSince(today.minusDays(2).atTime(22, 0)));
        assertEquals(3, daysSince(today.minusDays(2).atStartOfDay()));
    }
}
