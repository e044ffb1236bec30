/*
 * Loads the user's groups from WSMyGroups in the background and returns the reply unchanged. If
 * the reply carries samsunGroupId, that value is also stored as an integer parameter on the
 * application; a null reply or bad value is only logged and still returned.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.solrara.groundmiles.main.BupaGroundMilesApp;

import org.json.JSONException;
import org.json.JSONObject;

public class AsynctaskLoaderGetUserGroups extends
		AsyncTaskLoader<JSONObject> {

	private JSONObject data;

	public AsynctaskLoaderGetUserGroups(Context context,
			JSONObject data) {
		super(context);
		this.data = data;
	}

	@Override
	public JSONObject loadInBackground() {
		JSONObject loadInBackground = new WSMyGroups(getContext())
				.getUserGroups(data);
		try {
			// A null reply throws here and is caught, so null is returned.
			if (loadInBackground.has("samsunGroupId")) {
				int samsunGroupId = loadInBackground.getInt("samsunGroupId");
				((BupaGroundMilesApp) getContext().getApplicationContext()).setParameter(BupaGroundMilesApp.PARAMETERS.INT_SAMSUNG_GROUP_ID, samsunGroupId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return loadInBackground;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}
}
