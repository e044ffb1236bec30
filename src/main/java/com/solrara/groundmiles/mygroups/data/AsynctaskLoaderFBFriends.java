/*
 * Fetches the friends reply from WSMyGroups.getFriends in the background, passing the caller's
 * JSON through unchanged; each start forces a fresh request.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class AsynctaskLoaderFBFriends extends AsyncTaskLoader<JSONObject> {
	
	private JSONObject data;
	
	public AsynctaskLoaderFBFriends(Context context, JSONObject data) {
		super(context);
		this.data = data;
	}
	
    @Override
    public JSONObject loadInBackground()
    {
    	return new WSMyGroups(getContext()).getFriends(data);
    }
    
    @Override
    protected void onStartLoading() {
    	super.onStartLoading();
    	forceLoad();
    }
}
