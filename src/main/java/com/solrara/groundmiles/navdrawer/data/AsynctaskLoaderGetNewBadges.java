/*
 * Loader that fetches new badges by calling WSNavDrawer.getNewBadges with the info object given at
 * construction. The work runs on the loader's background thread.
 */
package com.solrara.groundmiles.navdrawer.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class AsynctaskLoaderGetNewBadges extends AsyncTaskLoader<JSONObject> {

	private Context context;
	private JSONObject info;

	public AsynctaskLoaderGetNewBadges(Context context, JSONObject info) {
		super(context);
		this.context = context;
		this.info = info;
	}

	@Override
	public JSONObject loadInBackground() {
		return new WSNavDrawer(context).getNewBadges(info);
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// forceLoad runs on every start, so each start issues a fresh request instead of reusing
		// an earlier result.
		forceLoad();
	}

}
