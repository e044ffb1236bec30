/*
 * Builds the URL for the api_url_heart_age_retake endpoint, adding a user id when one is given. It
 * turns the reply body into a JSONObject kept in resultMap under TAG. WSHeartAge.retakeTest drives
 * it: setUrl, execute, then getResult.
 */
package com.solrara.groundmiles.heartage.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandRetakeHeartAgeByUser extends BupaWSCommand {

	public CommandRetakeHeartAgeByUser(Context context) {
		super(context);
	}
	
	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		// base_url fills the resource's format argument; the user id, if present, is appended
		// after "&".
		String URL = getContext().getString(R.string.api_url_heart_age_retake, getContext().getString(R.string.base_url));
		if (jParams.has("userId")) {
			URL += "&user_id=" + jParams.getString("userId");
		}
		// Spaces become %20 and nothing else is escaped; without a userId key the URL is the bare
		// formatted resource.
		url = URL.replace(" ", "%20");
	}
	
	@Override
	protected void doParse(RestClient restClient) {
		super.doParse(restClient);
		String response = restClient.getResponse();
		try {
			JSONObject json = new JSONObject(response);
			resultMap.put(TAG, json);
		} catch (JSONException e) {
			// On a non-JSON reply nothing is stored under TAG; the error is only printed and
			// logged.
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	}
}
