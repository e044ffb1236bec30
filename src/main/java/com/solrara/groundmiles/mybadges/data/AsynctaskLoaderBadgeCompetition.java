/*
 * Runs a WSMyBadges user-competition request on a background thread with the JSON given to the
 * constructor, and delivers the server's JSON reply.
 */
package com.solrara.groundmiles.mybadges.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class AsynctaskLoaderBadgeCompetition extends AsyncTaskLoader<JSONObject> {
	private JSONObject data;
	
	public AsynctaskLoaderBadgeCompetition(Context context, JSONObject data) {
		super(context);
		this.data = data;
	}

	@Override
	public JSONObject loadInBackground() {
		WSMyBadges ws = new WSMyBadges(getContext());
		return ws.setUserCompetition(data); 
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// No result is cached, so every start of the loader sends the request again.
		forceLoad();
	}
}
