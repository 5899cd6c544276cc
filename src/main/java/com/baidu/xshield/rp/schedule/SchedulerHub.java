/*
 * A process-wide singleton that, on the first start, launches a background handler thread,
 * registers the Receiver for screen on and off, and arms the periodic alarm. Later start calls do
 * nothing. The worker's handler refreshes the session key when it gets message 2.
 */
package com.baidu.xshield.rp.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.xshield.rp.receiver.Receiver;
import com.baidu.xshield.utility.KeyUtil;

public final class SchedulerHub {

	private static final int DEFAULT_INTERVAL_HOURS = 3;

	private static SchedulerHub sInstance;

	private final Context context;
	public final Worker worker = new Worker();
	private boolean started;

	public static synchronized SchedulerHub getInstance(Context context) {
		if (sInstance == null) {
			// Keeps the application context, so no shorter-lived context is held; the contexts
			// passed in later calls are ignored.
			sInstance = new SchedulerHub(context.getApplicationContext());
		}
		return sInstance;
	}

	private SchedulerHub(Context context) {
		this.context = context;
	}

	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		worker.start();
		// The handler is made after worker.start because getLooper waits for the thread's looper;
		// until then it is null, hence volatile.
		worker.handler = new Handler(worker.getLooper(), worker);

		// screen on/off reach only a registered receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(new Receiver(), filter);

		// 3 hours in milliseconds: 3 × 3600 × 1000 = 10,800,000.
		AlarmScheduler.schedule(context, DEFAULT_INTERVAL_HOURS * 3600L * 1000L);
	}

	public final class Worker extends HandlerThread implements Handler.Callback {

		public volatile Handler handler;

		Worker() {
			super("xshield-worker");
		}

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 2) {
				// periodic run: refresh the session key
				KeyUtil.fetchSessionKey(context);
				return true;
			}
			return false;
		}
	}
}
