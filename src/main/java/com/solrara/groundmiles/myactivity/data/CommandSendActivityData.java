/*
 * Web-service command that sends a user's daily activity. setUrl maps each optional field of
 * jParams to a user_daily query param, always appends the unit kept in Preferences, and doParse
 * stores the JSON reply in resultMap under TAG.
 */
package com.solrara.groundmiles.myactivity.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;
import com.solrara.groundmiles.util.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandSendActivityData extends BupaWSCommand {
	public CommandSendActivityData(Context context) {
		super(context);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = getContext().getString(R.string.api_url_activity_send_data, getContext().getString(R.string.base_url));
		
		if(jParams.has("user_id")) {
			URL += String.format("&user_daily[users_id]=%s", jParams.getString("user_id"));
		}
		if(jParams.has("day")) {
			URL += String.format("&user_daily[day]=%s", jParams.getString("day"));
		}
		if(jParams.has("daily_goal")) {
			URL += String.format("&user_daily[daily_goal]=%s", jParams.getString("daily_goal"));
		}
		if(jParams.has("steps_stroll")) {
			// Steps and distances are read with getInt and formatted with %d. A value that cannot
			// be read as an int throws JSONException out of setUrl, so no URL is set; for example,
			// steps_stroll 1200 gives "&user_daily[steps_stroll]=1200".
			URL += String.format("&user_daily[steps_stroll]=%d", jParams.getInt("steps_stroll"));
		}
		if(jParams.has("steps_walk")) {
			URL += String.format("&user_daily[steps_walk]=%d", jParams.getInt("steps_walk"));
		}
		if(jParams.has("steps_run")) {
			URL += String.format("&user_daily[steps_run]=%d", jParams.getInt("steps_run"));
		}
		if(jParams.has("distance_stroll")) {
			URL += String.format("&user_daily[distance_stroll]=%d", jParams.getInt("distance_stroll"));
		}
		if(jParams.has("distance_walk")) {
			URL += String.format("&user_daily[distance_walk]=%d", jParams.getInt("distance_walk"));
		}
		if(jParams.has("distance_run")) {
			URL += String.format("&user_daily[distance_run]=%d", jParams.getInt("distance_run"));
		}
		
		// The unit comes from the shared Preferences singleton rather than jParams, and it is
		// appended on every call.
		String unit = Preferences.INSTANCE.getMetricType();
		
		URL += String.format("&user_daily[unit]=%s", unit);

		this.url = URL.replace(" ", "%20");
	}

	@Override
	protected void doParse(RestClient client) {
		super.doParse(client);

		String response = client.getResponse();
		JSONObject responseJson;

		try {
			responseJson = new JSONObject(response);
			// A reply that is not a JSON object is only logged, and resultMap gets no entry under
			// TAG.
			resultMap.put(TAG, responseJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	
	}
}
