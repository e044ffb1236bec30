/*
 * Fetches the park list through WSMyBadges on a background thread, passing the constructor's JSON
 * through, and delivers the JSON reply.
 */
package com.solrara.groundmiles.mybadges.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class AsynctaskLoaderBadgeFoursquareParks extends AsyncTaskLoader<JSONObject> {
private JSONObject data;
	
	public AsynctaskLoaderBadgeFoursquareParks(Context context, JSONObject data) {
		super(context);
		this.data = data;
	}

	@Override
	public JSONObject loadInBackground() {
		WSMyBadges ws = new WSMyBadges(getContext());
		return ws.getFoursquareParks(data);
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// With no stored result, every start of the loader repeats the lookup.
		forceLoad();
	}
}
