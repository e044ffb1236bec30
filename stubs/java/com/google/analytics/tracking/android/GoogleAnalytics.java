// Stand-in for the Google Analytics v3 class com.google.analytics.tracking.android.GoogleAnalytics: hands out trackers that send nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static final GoogleAnalytics sInstance = new GoogleAnalytics();

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		return sInstance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker();
	}
}
