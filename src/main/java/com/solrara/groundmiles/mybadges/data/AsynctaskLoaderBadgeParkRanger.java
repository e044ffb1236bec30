/*
 * Sets the park ranger badge through WSServicesBadges on a background thread and delivers the JSON
 * reply that call returns.
 */
package com.solrara.groundmiles.mybadges.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.solrara.groundmiles.pedometer.service.data.WSServicesBadges;

import org.json.JSONObject;

public class AsynctaskLoaderBadgeParkRanger extends AsyncTaskLoader<JSONObject> {

	private JSONObject data;
	
	public AsynctaskLoaderBadgeParkRanger(Context context, JSONObject data) {
		super(context);
		this.data = data;
	}

	@Override
	public JSONObject loadInBackground() {
		WSServicesBadges ws = new WSServicesBadges(getContext()); 
		return ws.setParkRangerBadge(new JSONObject());
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// No result is kept between starts, so each start forces a fresh request to the badge
		// service.
		forceLoad();
	}
}
