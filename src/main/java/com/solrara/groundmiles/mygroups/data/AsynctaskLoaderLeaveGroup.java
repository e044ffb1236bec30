/*
 * Refreshes the sidebar and then sends the caller's JSON to WSMyGroups.leaveGroup in the
 * background, returning its reply. Each start forces a new request, with no cached result.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.solrara.groundmiles.util.Util;

import org.json.JSONObject;

public class AsynctaskLoaderLeaveGroup extends AsyncTaskLoader<JSONObject> {
	
	private JSONObject data;
	
	public AsynctaskLoaderLeaveGroup(Context context, JSONObject data) {
		super(context);
		this.data = data;
	}
	
    @Override
    public JSONObject loadInBackground()
    {
		Util.updateSideBar(getContext());
		return new WSMyGroups(getContext()).leaveGroup(data);
    }
    
    @Override
    protected void onStartLoading() {
    	super.onStartLoading();
    	forceLoad();
    }
}
