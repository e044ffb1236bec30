/*
 * Sends the caller's JSON to WSMyGroups.setFBFriendsInvitesCount in the background and returns its
 * reply; each start forces a fresh request with no cached result.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class AsynctaskLoaderFBFriendsCount extends AsyncTaskLoader<JSONObject> {
	
	private JSONObject data;
	
	public AsynctaskLoaderFBFriendsCount(Context context, JSONObject data) {
		super(context);
		this.data = data;
	}
	
    @Override
    public JSONObject loadInBackground()
    {
    	return new WSMyGroups(getContext()).setFBFriendsInvitesCount(data);
    }
    
    @Override
    protected void onStartLoading() {
    	super.onStartLoading();
    	forceLoad();
    }
}
