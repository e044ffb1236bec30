/*
 * Runs model validation on a background thread. loadInBackground packs the userID and model into a
 * JSON request and returns the result of WSInit.validateModel, starting as soon as the loader is
 * started.
 */
package com.solrara.groundmiles.main.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungLoader extends AsyncTaskLoader<JSONObject>{

	private int userID;
	private String model;
	
	public SamsungLoader(Context ctx, int userID, String model){
		
		super(ctx);
		this.userID = userID;
		this.model = model;
	}
	
	@Override
	public JSONObject loadInBackground() {
		
		// Starts as an empty object, so an empty object is returned if building the request or the
		// call throws.
		JSONObject response = new JSONObject();
		
		try {
			JSONObject data = new JSONObject().put("userID", this.userID).put("model", this.model);
			WSInit ws = new WSInit(getContext());
			response = ws.validateModel(data);
		} catch (JSONException e){
			e.printStackTrace();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
		
		return response;
	}
	
	@Override
	protected void onStartLoading() {
		
		super.onStartLoading();
		// Forces a new load on every start, because no result is cached.
		forceLoad();
	}
}
