/*
 * Requests the groups of a user. It reads a boolean app parameter and sends it together with the
 * user id. The parsed JSON response is stored in resultMap under TAG.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandGetUserGroups extends BupaWSCommand {

	public CommandGetUserGroups(Context iContext) {
		super(iContext);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		// The application context must be a BupaGroundMilesApp, or this cast throws
		// ClassCastException. The flag defaults to false when it has not been set.
		boolean isSamsung = ((BupaGroundMilesApp)getContext().getApplicationContext()).
            getBooleanParameter(BupaGroundMilesApp.PARAMETERS.BOOL_IS_SAMSUMG_FLAG, false);
        
		String URL = getContext().getString(R.string.api_url_groups_get_user_groups, getContext().getString(R.string.base_url));
		// Both query values are added only when userId is present. %s turns the boolean into
		// "true" or "false", so userId 7 with the flag unset gives
		// "&group[user_id]=7&group[samsung]=false".
		if (jParams.has("userId")) {
			URL+=String.format("&group[user_id]=%s&group[samsung]=%s", jParams.getString("userId"), isSamsung);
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
            // Parsing errors are logged and leave resultMap without a TAG entry.
            resultMap.put(TAG, responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "Exception on creating json response");
        }
	}
}
