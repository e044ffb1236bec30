/*
 * Runs the settings-edit web call off the main thread: loadInBackground passes the JSON params
 * given at construction to WSSettings.editSettings and returns its result, and onStartLoading
 * calls forceLoad, so every start runs the call again.
 */
package com.solrara.groundmiles.settings.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class AsynctaskLoaderSettingsEdit extends AsyncTaskLoader<JSONObject> {

	private Context context;
	private JSONObject info;

	public AsynctaskLoaderSettingsEdit(Context context, JSONObject info) {
		super(context);
		this.context = context;
		this.info = info;
	}

	@Override
	public JSONObject loadInBackground() {
		return new WSSettings(context).editSettings(info);
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}
}
