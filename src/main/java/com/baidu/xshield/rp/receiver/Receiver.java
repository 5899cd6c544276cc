/*
 * Reacts to system broadcasts so a repeating alarm's interval follows the screen state. Boot
 * starts the scheduler hub, and screen on and off broadcasts update the shared ScreenState.state
 * field. One further action reschedules the alarm from a stored hour count and posts a message to
 * the hub's worker. ScreenState.pending links the two paths: it is set when scheduling happens
 * with the screen off, so the next screen-on reschedules with the on-screen interval.
 */
package com.baidu.xshield.rp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.xshield.rp.prefs.PrefsStore;
import com.baidu.xshield.rp.schedule.SchedulerHub;

public class Receiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if(intent == null)
			return;

		// Any failure while handling a broadcast is swallowed, so the receiver never throws back
		// to the system.
		try{
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			
			if(action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				SchedulerHub.getInstance(context).start();
			}
			else if(action.equals("")) {		
				if(intent != null) {
					PrefsStore p = new PrefsStore(context);
					int hours = p.preferences.getInt("", 3);
					// screen state: 1 = on, 2 = off
					if(com.baidu.xshield.rp.state.ScreenState.state == 1) {					
						new StringBuilder(" 1").append(Integer.toString(hours));	
						com.baidu.xshield.rp.state.ScreenState.pending = false;
					} else if(com.baidu.xshield.rp.state.ScreenState.state == 2) {
						com.baidu.xshield.rp.state.ScreenState.pending = true;
						hours = p.preferences.getInt("", 8);
						new StringBuilder(" 2").append(Integer.toString(hours));
					}
					// Hours become milliseconds, e.g. 3 gives 10,800,000 and 8 gives 28,800,000;
					// an int holds the product only up to 596 hours.
					final int interval = hours * 3600 * 1000;
					com.baidu.xshield.rp.schedule.AlarmScheduler.schedule(context, interval);
					SchedulerHub hub = SchedulerHub.getInstance(context);
					Message message = new Message();
					message.what = 2;
					hub.worker.handler.sendMessage(message);
				}
			} else if(action.equals(Intent.ACTION_SCREEN_OFF)) {
				com.baidu.xshield.rp.state.ScreenState.state = 2;
			} else if(action.equals(Intent.ACTION_SCREEN_ON)) {
				com.baidu.xshield.rp.state.ScreenState.state = 1;
				if(com.baidu.xshield.rp.state.ScreenState.pending){
					PrefsStore p = new PrefsStore(context);
					com.baidu.xshield.rp.state.ScreenState.pending = false;
					int hours = p.preferences.getInt("", 3);
					final int interval = hours * 3600 * 1000;
					com.baidu.xshield.rp.schedule.AlarmScheduler.schedule(context, interval);
				}			
			}
		}
		catch(Throwable e) {
		}
	}
}
