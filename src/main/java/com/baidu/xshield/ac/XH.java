/*
 * Starts the shared scheduler for a type once a context and both credentials are present, and
 * records each started type so isInitSuc can answer later.
 */
package com.baidu.xshield.ac;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.common.log.BDLog;
import com.baidu.xshield.rp.schedule.SchedulerHub;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// 入口: init 按类型启动, isInitSuc 查询该类型是否已启动成功
public final class XH {

	private static final String TAG = "XH";

	private static final Set<Integer> sSucTypes = Collections.synchronizedSet(new HashSet<Integer>());

	public static void init(final Context context, final String ak, final String sk, final int type) {
		// A missing context, ak or sk returns before anything starts, and the type is not
		// recorded.
		if (context == null || TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
			BDLog.w(TAG, "init " + type + ": no credentials");
			return;
		}
		SchedulerHub.getInstance(context).start();
		sSucTypes.add(type);
		BDLog.i(TAG, "init " + type + ": ok");
	}

	public static boolean isInitSuc(final int type) {
		return sSucTypes.contains(type);
	}
}
