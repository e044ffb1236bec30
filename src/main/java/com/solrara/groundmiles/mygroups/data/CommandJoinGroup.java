/*
 * Builds a join-group request from an optional token, an optional user id and today's date. The
 * parsed JSON response is stored in resultMap under TAG.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;
import com.solrara.groundmiles.util.DateUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandJoinGroup extends BupaWSCommand{

	public CommandJoinGroup(Context iContext) {
		super(iContext);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = getContext().getString(R.string.api_url_groups_join_group, getContext().getString(R.string.base_url));
		if (jParams.has("token")) {
            // Only the token is URL-encoded. The single-argument URLEncoder.encode uses the
            // platform default charset and turns spaces into "+", so the later %20 replacement
            // does not touch them.
            URL += String.format("&group[token]=%s", URLEncoder.encode(jParams.getString("token")));
        }
		if (jParams.has("userId")) {
            // userId is appended raw, and any spaces in it become %20 in the final replacement.
            URL += String.format("&group[user_id]=%s", jParams.getString("userId"));
        }
		// The day value is always sent, even when neither token nor userId was given.
		url = URL + String.format("&group[day]=%s", DateUtils.getTodaysDate());
        url = url.replace(" ", "%20");
	}

	@Override
	protected void doParse(RestClient client) {
	    super.doParse(client);
        String response = client.getResponse();
        JSONObject responseJson;
        try {
            responseJson = new JSONObject(response);
            // A body that is not a JSON object is logged and produces no TAG entry.
            resultMap.put(TAG, responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "Exception on creating json response");
        }
	}
}
