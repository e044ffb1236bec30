package com.solrara.groundmiles.settings.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings call: sends the edited user settings.
 * Blocking calls for loader threads: every method catches all exceptions and returns null.
 */
public class WSSettings {

	private Context context;

	public WSSettings(Context context) {
		this.context = context;
	}

	public JSONObject editSettings(JSONObject jParams) {
		CommandEditUserSettings comm = new CommandEditUserSettings(context);
		try {
			comm.setUrl(jParams);
			comm.setAutoUpdateCacheEnabled(false);
			comm.execute();
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
