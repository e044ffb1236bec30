/*
 * Sends one create-group request through WSMyGroups after refreshing the sidebar, and caches the
 * JSON reply so that restarting the loader redelivers it instead of sending the request again.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.solrara.groundmiles.util.Util;

import org.json.JSONObject;

public class AsynctaskLoaderCreateGroup extends AsyncTaskLoader<JSONObject> {
	
	private JSONObject data;
	/**
	 * Set by deliverResult; a non-null value is what onStartLoading redelivers.
	 */
	private JSONObject result;
	/**
	 * Guards against a second request while the first has no result.
	 */
	private boolean requested;
	
	public AsynctaskLoaderCreateGroup(Context context, JSONObject data) {
		super(context);
		this.data = data;
	}
	
    @Override
    public JSONObject loadInBackground()
    {
		Util.updateSideBar(getContext());
		return new WSMyGroups(getContext()).createGroup(data);
    }
    
    @Override
    public void deliverResult(JSONObject json) {
    	result = json;
    	super.deliverResult(json);
    }
    
    @Override
    protected void onStartLoading() {
    	super.onStartLoading();
    	// The result is cached, so the request is sent only once.
    	if (result != null) {
    		deliverResult(result);
    	} else if (!requested) {
    		// If the request yields null, result stays null while requested stays true, so later
    		// starts neither resend nor deliver anything.
    		requested = true;
    		forceLoad();
    	}
    }
}
