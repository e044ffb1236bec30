/*
 * Builds a leave-group request from an optional user id and an optional group id. The parsed JSON
 * response is stored in resultMap under TAG.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandLeaveGroup extends BupaWSCommand{

	public CommandLeaveGroup(Context iContext) {
		super(iContext);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = getContext().getString(R.string.api_url_groups_leave_group, getContext().getString(R.string.base_url));
		// Each value is checked on its own, so either one may be missing. Given both, the order is
		// user_id first, then group_id.
		if (jParams.has("userId")) {
            URL += String.format("&group[user_id]=%s", jParams.getString("userId"));
        }
		if (jParams.has("groupId")) {
            // This key is group[group_id], unlike the group[id] key used by the group info
            // requests.
            URL += String.format("&group[group_id]=%s", jParams.getString("groupId"));
        }
		url = URL.replace(" ", "%20");
	}

	@Override
	protected void doParse(RestClient client) {
	    super.doParse(client);
        String response = client.getResponse();
        JSONObject responseJson;
        try {
            responseJson = new JSONObject(response);
            // If parsing fails, the error is only logged and resultMap keeps no TAG entry.
            resultMap.put(TAG, responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "Exception on creating json response");
        }
	}
}
