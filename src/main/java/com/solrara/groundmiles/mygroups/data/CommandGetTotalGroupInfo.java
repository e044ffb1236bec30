/*
 * Requests a group's total miles. It works like the today variant but sends no day value, and
 * stores the parsed JSON response in resultMap under TAG.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandGetTotalGroupInfo extends BupaWSCommand {

	public CommandGetTotalGroupInfo(Context iContext) {
		super(iContext);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = getContext().getString(R.string.api_url_groups_get_total_groups_miles, getContext().getString(R.string.base_url));
		
		// Without group_id the request carries only what the string resource provides, with no
		// group filter.
		if (jParams.has("group_id")) {
			URL += String.format("&group[id]=%s", jParams.getString("group_id"));
		}
		// Spaces are encoded after the id is appended, so an id such as "a b" is sent as "a%20b".
		url = URL.replace(" ", "%20");
	}

	@Override
	protected void doParse(RestClient client) {
	    super.doParse(client);
        String response = client.getResponse();
        JSONObject responseJson;
        try {
            responseJson = new JSONObject(response);
            // A JSONException from a malformed body is caught and logged, so callers must allow
            // for a missing TAG entry.
            resultMap.put(TAG, responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "Exception on creating json response");
        }
	}
}
