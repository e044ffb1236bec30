/*
 * Loader that asks WSActivityData for one specific day's activity on a background thread,
 * returning the reply as a JSONObject and reusing the request JSON given at construction.
 */
package com.solrara.groundmiles.myactivity.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class AsynctaskLoaderGetUserSpecificDayActivityData extends AsyncTaskLoader<JSONObject> {

	private Context context;
	private JSONObject info;

	public AsynctaskLoaderGetUserSpecificDayActivityData(Context context, JSONObject info) {
		super(context);
		this.context = context;
		this.info = info;
	}

	@Override
	public JSONObject loadInBackground() {
		WSActivityData ws = new WSActivityData(context);
		return ws.getSpecificDayActivityUserData(info);
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// AsyncTaskLoader does no work unless forced, so each start of loading runs a fresh
		// request.
		forceLoad();
	}

}
