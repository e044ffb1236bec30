/*
 * Loads the user's badges through WSMyBadges on a background thread, using the constructor's JSON
 * as the request input.
 */
package com.solrara.groundmiles.mybadges.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class AsynctaskLoaderGetBadges extends AsyncTaskLoader<JSONObject> {

	private JSONObject data;
	
	public AsynctaskLoaderGetBadges(Context context, JSONObject data) {
		super(context);
		this.data = data;
	}

	@Override
	public JSONObject loadInBackground() {
		WSMyBadges ws = new WSMyBadges(getContext()); 
		return ws.getBadges(data);
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Each start forces a new load, since no earlier result is cached.
		forceLoad();
	}
}
