/*
 * Opens the library's private shared-preferences file and exposes it to callers.
 */
package com.baidu.xshield.rp.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

	private static final String NAME = "xshield_rp";

	public final SharedPreferences preferences;

	public PrefsStore(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
