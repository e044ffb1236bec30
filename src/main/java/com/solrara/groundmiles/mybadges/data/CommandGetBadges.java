/*
 * Builds the get-badges URL from a string resource and an optional user id, then parses the reply
 * into a JSONObject stored in the result map under TAG.
 */
package com.solrara.groundmiles.mybadges.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandGetBadges extends BupaWSCommand {

	public CommandGetBadges(Context context) {
		super(context);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = getContext().getString(R.string.api_url_get_badges, getContext().getString(R.string.base_url));
		// Without userId the URL is just the formatted template. The id is added unencoded, and
		// any spaces in it become %20 on the next line.
		if (jParams.has("userId")) URL += String.format("&badge[users_id]=%s", jParams.getString("userId"));
		this.url = URL.replace(" ", "%20");
	}
	
	@Override
	protected void doParse(RestClient client) {
		super.doParse(client);
		String response = client.getResponse();
		try {
			JSONObject responseJson = new JSONObject(response);
			// On a JSONException only a log line is written, so resultMap gets no entry under TAG.
			this.resultMap.put(TAG, responseJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	}
}
