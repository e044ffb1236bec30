/*
 * Requests the list of all challenges, which takes no parameters. The response body is parsed into
 * a JSON object and stored in resultMap under TAG after the base class has handled the client.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandGetAllChallenges extends BupaWSCommand{

	public CommandGetAllChallenges(Context iContext) {
		super(iContext);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		// jParams is ignored here: the URL comes only from the string resource formatted with
		// base_url, with spaces encoded as %20.
		url = getContext().getString(R.string.api_url_groups_get_all_challenges, getContext().getString(R.string.base_url)).replace(" ", "%20");
	}

	@Override
	protected void doParse(RestClient client) {
	    super.doParse(client);
        String response = client.getResponse();
        JSONObject responseJson;
        try {
            responseJson = new JSONObject(response);
            // If the body is not a valid JSON object, the exception is caught and logged, and no
            // TAG entry is added.
            resultMap.put(TAG, responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "Exception on creating json response");
        }
	}

}
