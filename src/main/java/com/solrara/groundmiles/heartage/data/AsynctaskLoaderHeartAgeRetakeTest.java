/*
 * Loader that calls WSHeartAge.retakeTest off the main thread with the supplied parameters and
 * delivers the JSON reply, or null if the call throws.
 */
package com.solrara.groundmiles.heartage.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class AsynctaskLoaderHeartAgeRetakeTest extends AsyncTaskLoader<JSONObject> {
	private Context context;
	private JSONObject data;

	public AsynctaskLoaderHeartAgeRetakeTest(Context context, JSONObject info) {
		super(context);
		this.context = context;
		data = info;
	}
	
	@Override
	public JSONObject loadInBackground() {
		WSHeartAge service = new WSHeartAge(context);
		return service.retakeTest(data);
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Calling forceLoad on every start repeats the request; nothing from an earlier load is
		// reused.
		forceLoad();
	}
}
