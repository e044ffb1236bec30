/*
 * Loader that runs WSHeartAge.plusOneWeek on a worker thread with the given parameters and
 * delivers the JSON reply, or null when the request or parsing fails.
 */
package com.solrara.groundmiles.heartage.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class AsynctaskLoaderHeartAgePlusWeeks extends AsyncTaskLoader<JSONObject> {
	
	private Context context;
	private JSONObject data;
	
	public AsynctaskLoaderHeartAgePlusWeeks(Context context, JSONObject data) {
		super(context);
		this.context = context;
		this.data = data;
	}
	
	@Override
	public JSONObject loadInBackground() {
		WSHeartAge service = new WSHeartAge(context);
		return service.plusOneWeek(data);
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Each start forces a new request because no earlier result is kept.
		forceLoad();
	}
	
}
