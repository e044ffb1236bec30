/*
 * Loads milestones through WSMyBadges on a background thread, passing the constructor's JSON as
 * the request input, and delivers the reply.
 */
package com.solrara.groundmiles.mybadges.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class AsynctaskLoaderGetMilestones extends AsyncTaskLoader<JSONObject> {

	private JSONObject data;
	
	public AsynctaskLoaderGetMilestones(Context context, JSONObject data) {
		super(context);
		this.data = data;
	}

	@Override
	public JSONObject loadInBackground() {
		WSMyBadges ws = new WSMyBadges(getContext()); 
		return ws.getMilestones(data);
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Nothing is cached, so every start runs the request again.
		forceLoad();
	}
}
