/*
 * Checks how SchedulerHub, held as one instance per process with a worker thread, is started and
 * what it schedules. XHWrapper.init with non-empty credentials or a boot broadcast starts it; it
 * then sets an alarm three hours ahead aimed at Receiver and registers one Receiver for screen on
 * and off. Screen broadcasts set ScreenState.state, and a screen-on while ScreenState.pending is
 * set clears it and reschedules the single alarm from the current time. setUp drops any earlier
 * hub and screen state first, since both are static.
 */
package com.baidu.xshield.rp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.libxshield.XHWrapper;
import com.baidu.xshield.ac.XH;
import com.baidu.xshield.rp.receiver.Receiver;
import com.baidu.xshield.rp.schedule.SchedulerHub;
import com.baidu.xshield.rp.state.ScreenState;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SchedulerHubTest {

    /**
     * 3 × 3600 × 1000 = 10,800,000 ms, the delay of the first alarm.
     */
    private static final long THREE_HOURS = 3 * 3600 * 1000L;

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // the hub is one per process: start each test with none
        Field hub = SchedulerHub.class.getDeclaredField("sInstance");
        hub.setAccessible(true);
        SchedulerHub old = (SchedulerHub) hub.get(null);
        if (old != null) {
            // The previous hub's worker is stopped before its reference is dropped, so each test
            // gets a new worker.
            old.worker.quit();
        }
        hub.set(null, null);
        ScreenState.state = 0;
        ScreenState.pending = false;
    }

    // the only test that changes XH's state: the retry threads it leaves behind find nothing to do
    @Test
    public void xhInitStartsTheSchedulerOnlyWithCredentials() throws Exception {
        // Cleared so isInitSuc(1) is false until this test's own init succeeds.
        Field types = XH.class.getDeclaredField("sSucTypes");
        types.setAccessible(true);
        ((Set<?>) types.get(null)).clear();

        // Empty key and secret: init does not succeed and no alarm is set.
        XHWrapper.init(app, "", "");
        assertFalse(XH.isInitSuc(1));
        assertNull(alarms.peekNextScheduledAlarm());

        XHWrapper.init(app, "ak", "sk");
        assertTrue(XH.isInitSuc(1));
        assertTrue(SchedulerHub.getInstance(app).worker.isAlive());
        // Measured on elapsedRealtime, which the shadow clock drives, so the trigger is exactly
        // three hours from now.
        assertEquals(SystemClock.elapsedRealtime() + THREE_HOURS, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void bootStartsTheHubAndScreenEventsSetTheState() {
        send(Intent.ACTION_BOOT_COMPLETED);

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long first = SystemClock.elapsedRealtime() + THREE_HOURS;
        assertEquals(first, alarm.getTriggerAtMs());
        Intent periodic = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Receiver.class.getName(), periodic.getComponent().getClassName());
        // Exactly one Receiver may be registered with both screen actions after the boot start.
        int screenReceivers = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof Receiver && w.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)
                    && w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)) {
                screenReceivers++;
            }
        }
        assertEquals(1, screenReceivers);

        // Moving the clock first makes a rescheduled alarm differ from the original by five
        // minutes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        send(Intent.ACTION_SCREEN_OFF);
        // Screen off gives 2, screen on gives 1.
        assertEquals(2, ScreenState.state);
        send(Intent.ACTION_SCREEN_ON);
        assertEquals(1, ScreenState.state);
        // A screen-on with nothing pending leaves the alarm where it was.
        assertEquals(first, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        ScreenState.pending = true;
        send(Intent.ACTION_SCREEN_ON);
        assertFalse(ScreenState.pending);
        // Still one alarm, now three hours from the current time, so the old one was replaced, not
        // added to.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(first + Duration.ofMinutes(5).toMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    /**
     * Idling the main looper runs the registered receivers before the caller checks their effects.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
