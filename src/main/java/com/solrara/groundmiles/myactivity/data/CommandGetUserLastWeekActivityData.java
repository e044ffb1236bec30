/*
 * Web-service command for the user's last-week activity. setUrl appends the optional user_id and
 * day to a resource-defined endpoint as user_daily query params, and doParse parses the reply into
 * a JSONObject kept in resultMap under TAG.
 */
package com.solrara.groundmiles.myactivity.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandGetUserLastWeekActivityData extends BupaWSCommand {
	public CommandGetUserLastWeekActivityData(Context context) {
		super(context);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = getContext().getString(R.string.api_url_activity_get_user_lastweek_activity, getContext().getString(R.string.base_url));
		
		if(jParams.has("user_id")) {
			// A missing key simply leaves its param out; for example, user_id "7" alone adds just
			// "&user_daily[users_id]=7".
			URL += String.format("&user_daily[users_id]=%s", jParams.getString("user_id"));
		}
		if(jParams.has("day")) {
			URL += String.format("&user_daily[day]=%s", jParams.getString("day"));
		}

		this.url = URL.replace(" ", "%20");
	}

	@Override
	protected void doParse(RestClient client) {
		super.doParse(client);

		String response = client.getResponse();
		JSONObject responseJson;

		try {
			responseJson = new JSONObject(response);
			// If parsing fails, the error is only logged and no entry is stored.
			resultMap.put(TAG, responseJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	
	}
}
