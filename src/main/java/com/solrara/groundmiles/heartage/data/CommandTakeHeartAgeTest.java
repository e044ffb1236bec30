/*
 * Targets the api_url_heart_age_save resource and parses the reply into a JSONObject stored in
 * resultMap under TAG. Unlike the other commands it adds no query values; WSHeartAge.takeTest
 * supplies the answers as POST parameters.
 */
package com.solrara.groundmiles.heartage.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandTakeHeartAgeTest extends BupaWSCommand {
	
	public CommandTakeHeartAgeTest(Context context) {
		super(context);
	}
	
	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = getContext().getString(R.string.api_url_heart_age_save, getContext().getString(R.string.base_url));
		// jParams is never read, which is why takeTest can pass null.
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
			// A reply that is not a JSON object is only printed and logged, so no result is stored
			// under TAG.
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	}
}
