/*
 * Loads a JSON result on a background thread by passing the stored request to
 * WSInit.updateStrings, and starts loading as soon as the loader is started.
 */
package com.solrara.groundmiles.main.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class AsynctaskLoaderUpdateStrings extends AsyncTaskLoader<JSONObject> {

	private JSONObject data;
	private Context context;
	
	public AsynctaskLoaderUpdateStrings(Context ctx, JSONObject data){
		
		super(ctx);
		this.context = ctx;
		this.data = data;
	}
	
	@Override
	public JSONObject loadInBackground() {
		WSInit ws = new WSInit(context);
		return ws.updateStrings(data);
	}
	
	@Override
	protected void onStartLoading() {
		
		super.onStartLoading();
		// Forces a fresh background load on every start, because this loader keeps no earlier
		// result to hand back.
		forceLoad();
	}
}
