/*
 * Stores app settings in one SharedPreferences file through an enum singleton. init must run with
 * a Context before any getter or setter, because it creates the preferences and editor fields that
 * all of them use. Each setter writes through the single shared editor and calls apply, so getters
 * see the new value at once while the disk write happens in the background; string setters ignore
 * null. Getters return fixed defaults for keys that were never written.
 */
package com.solrara.groundmiles.util;

import android.content.Context;
import android.content.SharedPreferences;

public enum Preferences {
	INSTANCE;

	// //------------- SHARED PREFERENCES ---------------///
	private static final String PREFERENCES_NAME = "bup-ground-miles-preferences";

	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;

	private static final String KEY_FIRST_UPDATE = "first-start";
	private static final String KEY_LAST_UPDATE = "last-update";
	private static final String KEY_PLATFORM = "platform";
	private static final String KEY_TIMESTAMP = "timestamp";
	private static final String KEY_LAST_VISITED_PARK = "last-visited-park";
	private static final String KEY_ANONYMOUS = "anonymous";
	private static final String KEY_PREVIOUS_USER_ID = "previous-user-id";
	private static final String KEY_CURRENT_USER_ID = "current-user-id";
	private static final String KEY_PREVIOUS_ABSTITLE = "abs-title";
	/**
	 * Returned by getLastUpdate until setLastUpdate stores a value.
	 */
	private static final String LASTUPDATE = "01/01/1971 00:00:00";
	private static final int TIMESTAMP = 0;
	private static final String PLATFORM = "android";
	private static final String KEY_METRIC_TYPE = "metric_type";

	public void init(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, 0);
		mEditor = mPreferences.edit();
		mEditor.commit();
	}

	public void setMetricType(String metricType) {
		if (metricType != null) {
			mEditor.putString(KEY_METRIC_TYPE, metricType);
			mEditor.apply();
		}
	}

	public String getMetricType() {
		return mPreferences.getString(KEY_METRIC_TYPE, "ml");
	}

	/**
	 * Reads the key that setFirstUpdate writes ("first-start"); true until something stores false.
	 */
	public boolean isFirstStart() {
		return mPreferences.getBoolean(KEY_FIRST_UPDATE, true);
	}

	public void setFirstUpdate(boolean firstUpdate) {
		mEditor.putBoolean(KEY_FIRST_UPDATE, firstUpdate);
		mEditor.apply();
	}

	public String getLastUpdate() {
		return mPreferences.getString(KEY_LAST_UPDATE, LASTUPDATE);
	}

	public void setLastUpdate(String lastUpdate) {
		if (lastUpdate != null) {
			mEditor.putString(KEY_LAST_UPDATE, lastUpdate);
			mEditor.apply();
		}
	}

	public String getPlatform() {
		return mPreferences.getString(KEY_PLATFORM, PLATFORM);
	}

	public void setPlatform(String platform) {
		if (platform != null) {
			mEditor.putString(KEY_PLATFORM, platform);
			mEditor.apply();
		}
	}

	/**
	 * 0 comes back until setTimestamp has stored a value.
	 */
	public int getTimeStamp() {
		return mPreferences.getInt(KEY_TIMESTAMP, TIMESTAMP);
	}

	public void setTimestamp(int timestamp) {
		mEditor.putInt(KEY_TIMESTAMP, timestamp);
		mEditor.apply();
	}

	public String getLastVisitedPark() {
		return mPreferences.getString(KEY_LAST_VISITED_PARK, "");
	}

	public void setLastVisitedPark(String park) {
		if (park != null) {
			mEditor.putString(KEY_LAST_VISITED_PARK, park);
			mEditor.apply();
		}
	}
	
	public boolean isAnonymous() {
		return mPreferences.getBoolean(KEY_ANONYMOUS, false);
	}
	
	public void setAnonymous(boolean anonymous) {
		mEditor.putBoolean(KEY_ANONYMOUS, anonymous);
		mEditor.apply();
	}
	
	
	/**
	 * -1 comes back when no previous user id has been stored.
	 */
	public int getPreviousUserId() {
		return mPreferences.getInt(KEY_PREVIOUS_USER_ID, -1);

	}

	public void setPreviousUserId(int id) {
		mEditor.putInt(KEY_PREVIOUS_USER_ID, id);
		mEditor.apply();
	}

	/**
	 * -1 comes back when no current user id has been stored.
	 */
	public int getCurrentUserId() {
		return mPreferences.getInt(KEY_CURRENT_USER_ID, -1);

	}

	public void setCurrentUserId(int id) {
		mEditor.putInt(KEY_CURRENT_USER_ID, id);
		mEditor.apply();
	}
	
	/**
	 * A null title is ignored and the stored one is kept; getPreviousAbsTitle returns an empty
	 * string if none was ever saved.
	 */
	public void setPreviousAbsTitle(String absTitle) {
		if (absTitle != null) {
			mEditor.putString(KEY_PREVIOUS_ABSTITLE, absTitle);
			mEditor.apply();
		}
	}

	public String getPreviousAbsTitle() {
		return mPreferences.getString(KEY_PREVIOUS_ABSTITLE, "");
	}
	
}
