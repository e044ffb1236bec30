/*
 * Loader that posts the user's activity JSON through WSActivityData on a background thread and
 * hands back the reply as a JSONObject.
 */
package com.solrara.groundmiles.myactivity.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class AsynctaskLoaderSendUserActivityData extends AsyncTaskLoader<JSONObject> {

	private Context context;
	private JSONObject info;

	public AsynctaskLoaderSendUserActivityData(Context context, JSONObject info) {
		super(context);
		this.context = context;
		this.info = info;
	}

	@Override
	public JSONObject loadInBackground() {
		WSActivityData ws = new WSActivityData(context);
		return ws.sendActivityUserData(info);
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// AsyncTaskLoader does no work unless forced, so each start of loading runs a fresh
		// request.
		forceLoad();
	}

}
