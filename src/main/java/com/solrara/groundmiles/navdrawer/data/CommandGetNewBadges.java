/*
 * Builds the request for a user's new badges and stores the parsed JSON response in resultMap
 * under TAG.
 */
package com.solrara.groundmiles.navdrawer.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandGetNewBadges extends BupaWSCommand{

	public CommandGetNewBadges(Context iContext) {
		super(iContext);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = getContext().getString(R.string.api_url_get_new_badges, getContext().getString(R.string.base_url));
		// user_id is required: getString throws JSONException when it is absent, so setUrl fails
		// before url is assigned.
		URL += String.format("&badge[users_id]=%s", jParams.getString("user_id"));
		// The new_badges flag is fixed to true on every request.
		URL += "&badge[new_badges]=true";
		url = URL.replace(" ", "%20");

	}

	@Override
	protected void doParse(RestClient client) {
	    super.doParse(client);
        String response = client.getResponse();
        JSONObject responseJson;
        try {
            responseJson = new JSONObject(response);
            // A malformed body is only logged, leaving no TAG entry in resultMap.
            resultMap.put(TAG, responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "Exception on creating json response");
        }
	}
}
