// Stand-in for the Google Analytics v3 class com.google.analytics.tracking.android.EasyTracker: sends nothing.
package com.google.analytics.tracking.android;

import java.util.Map;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static final EasyTracker sInstance = new EasyTracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance(Context context) {
		return sInstance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	public void set(String key, String value) {
	}

	/**
	 * Drops the hit, where Google Analytics would queue it for dispatch.
	 */
	public void send(Map<String, String> params) {
	}
}
