/*
 * Background loader that sends the stored request data to WSLogin.createAnonymousUser and returns
 * its JSON reply unchanged.
 */
package com.solrara.groundmiles.login.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class AsynctaskLoaderCreateAnonymousUser extends AsyncTaskLoader<JSONObject>{

	private Context context;
	private JSONObject info;
	
	public AsynctaskLoaderCreateAnonymousUser(Context context, JSONObject data) {
		super(context);
		this.context = context;
		this.info = data;
	}

	@Override
	public JSONObject loadInBackground() {
		JSONObject response = null;	
		WSLogin wsCreateUser = new WSLogin(context);
		response = wsCreateUser.createAnonymousUser(info);
		return response;
	}

	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// No result is kept, so every start of the loader runs the request again.
		forceLoad();
	}
}
