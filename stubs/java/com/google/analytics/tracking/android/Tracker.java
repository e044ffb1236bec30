// Stand-in for the Google Analytics v3 type com.google.analytics.tracking.android.Tracker: a tracker that sends nothing.
package com.google.analytics.tracking.android;

public class Tracker {

	Tracker() {
	}
}
