/* Stand-in for the Umeng push SDK's PushAgent: no push service here; enable()
 * is only remembered in SharedPreferences so isEnabled() reports it. */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {

	static final String PREFS = "umeng_push_standin";
	private static final String KEY_ENABLED = "enabled";

	private final Context context;

	private PushAgent(Context context) {
		this.context = context;
	}

	/** All state is in SharedPreferences, so each call may hand out a fresh agent. */
	public static PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		return new PushAgent(app != null ? app : context);
	}

	public void enable() {
		prefs().edit().putBoolean(KEY_ENABLED, true).apply();
	}

	public boolean isEnabled() {
		return prefs().getBoolean(KEY_ENABLED, false);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
