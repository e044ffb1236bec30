/*
 * Loader that submits the heart-age test answers through WSHeartAge.takeTest on a worker thread
 * and remembers the reply it delivers. deliverResult stores the reply and sets a flag.
 * onStartLoading reads that flag to decide between delivering the stored reply again and starting
 * the request.
 */
package com.solrara.groundmiles.heartage.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class AsynctaskLoaderHeartAgeTakeTest extends AsyncTaskLoader<JSONObject> {
	
	private Context context;
	private JSONObject info;
	private JSONObject result;
	private boolean loaded;
	
	public AsynctaskLoaderHeartAgeTakeTest(Context context, JSONObject info) {
		super(context);
		this.context = context;
		this.info = info;
	}

	@Override
	public JSONObject loadInBackground() {
		WSHeartAge service = new WSHeartAge(context);
		return service.takeTest(info);
	}
	
	@Override
	public void deliverResult(JSONObject data) {
		result = data;
		// The flag is set even when data is null, so a failed submission is delivered again as
		// null on later starts and is not retried.
		loaded = true;
		super.deliverResult(data);
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// The result is kept, so a later start delivers it instead of sending a new request.
		if (loaded) {
			deliverResult(result);
		} else {
			forceLoad();
		}
	}
	
}
