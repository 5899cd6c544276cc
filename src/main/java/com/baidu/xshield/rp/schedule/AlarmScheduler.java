/*
 * Arms a single wake-up alarm that sends a broadcast to the Receiver after the given interval.
 */
package com.baidu.xshield.rp.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.baidu.xshield.rp.receiver.Receiver;

public final class AlarmScheduler {

	// one alarm, replaced at each call, that sends the Receiver its periodic action
	public static void schedule(Context context, long intervalMs) {
		Intent intent = new Intent(context, Receiver.class);
		intent.setAction("");
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists only from API 23, hence the check; with it, the intent cannot be
		// changed by whoever fires it.
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, flags);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts time since boot, sleep included, and wakes the device;
		// set lets the system defer delivery, so the time is not exact.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalMs, operation);
	}
}
