/*
 * Sends analytics events and screen views to Google Analytics through EasyTracker, and events to
 * Flurry, logging each one under the TRACKING tag. Overloads that take int arguments treat them as
 * string resource ids and resolve them with the context before sending, while String arguments are
 * sent as given.
 */
package com.solrara.groundmiles.util;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class TrackingUtils {

	/**
	 * All three ids must be valid string resources, or getString throws before anything is sent.
	 */
	public static void GoogleAnalyticsTracker(Context context, int eventCategory, int eventAction, int eventLabel) {
		EasyTracker easyTracker = EasyTracker.getInstance(context);
		easyTracker.send(MapBuilder.createEvent(context.getString(eventCategory), context.getString(eventAction), context.getString(eventLabel), null).build());
		Log.e("TRACKING", "CATEGORY: " + context.getString(eventCategory) + " ACTION: " + context.getString(eventAction) + " LABEL: " + context.getString(eventLabel));
	}

	/**
	 * The label is sent as given, while category and action are still resolved from resources.
	 */
	public static void GoogleAnalyticsTracker(Context context, int eventCategory, int eventAction, String eventLabel) {
		EasyTracker easyTracker = EasyTracker.getInstance(context);
		easyTracker.send(MapBuilder.createEvent(context.getString(eventCategory), context.getString(eventAction), eventLabel, null).build());
		Log.e("TRACKING", "CATEGORY: " + context.getString(eventCategory) + " ACTION: " + context.getString(eventAction) + " LABEL: " + eventLabel);
	}

	public static void GoogleAnalyticsScreen(Context context, int screenName) {
		EasyTracker easyTracker = EasyTracker.getInstance(context);
		// The screen name is set on the tracker itself, so the app-view hit sent next, and later
		// hits from this tracker, carry it.
		easyTracker.set("&cd", context.getString(screenName));
		easyTracker.send(MapBuilder.createAppView().build());
		Log.e("TRACKING", "SCREEN: " + context.getString(screenName));
	}

	public static void FlurryTrackEvent(Context context, int eventId) {
		FlurryAgent.logEvent(context.getString(eventId));
		Log.e("TRACKING", "Flurry: " + context.getString(eventId));
	}

	/**
	 * Uses the label directly as the Flurry event name, with no resource lookup.
	 */
	public static void FlurryTrackEvent(Context context, String label) {
		FlurryAgent.logEvent(label);
		Log.e("TRACKING", "Flurry: " + label);
	}

}
