/*
 * Builds the request URL for one group's active challenges. Once the response arrives, it stores
 * the parsed JSON object in the inherited resultMap under TAG.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandGetActiveChallenges extends BupaWSCommand {

	public CommandGetActiveChallenges(Context iContext) {
		super(iContext);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		// The groupId value is required: getString throws JSONException when it is missing, so url
		// is left unset and the exception reaches the caller.
		url = getContext().getString(R.string.api_url_groups_get_active_challenge, getContext().getString(R.string.base_url),
				jParams.getString("groupId")).replace(" ", "%20");
	}

	@Override
	protected void doParse(RestClient client) {
		super.doParse(client);
		String response = client.getResponse();
		JSONObject responseJson;
		try {
			responseJson = new JSONObject(response);
			// This is reached only when the whole body parses as a JSON object. On failure the
			// error is just logged, so resultMap gets no TAG entry.
			resultMap.put(TAG, responseJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	}
}
