// Stand-in for the Google Analytics v3 class com.google.analytics.tracking.android.MapBuilder: builds the (empty) hit a stand-in tracker drops.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private MapBuilder() {
	}

	/**
	 * The arguments are dropped here; the SDK puts them in the hit map.
	 */
	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder();
	}

	public static MapBuilder createAppView() {
		return new MapBuilder();
	}

	public Map<String, String> build() {
		return new HashMap<String, String>();
	}
}
