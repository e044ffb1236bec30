/*
 * Web-service command for creating an anonymous user. setUrl fills the endpoint template with the
 * base URL. doParse turns the response body into a JSONObject stored in the inherited result map
 * under TAG.
 */
package com.solrara.groundmiles.login.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandCreateAnonymuosUser  extends BupaWSCommand{

	public CommandCreateAnonymuosUser(Context context) {
		super(context);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		this.url = getContext().getString(R.string.api_url_create_anonymous_user, 
				getContext().getString(R.string.base_url)).replace(" ", "%20");
		
	}
	
	@Override
	protected void doParse(RestClient client) {
		super.doParse(client);
		
		JSONObject responseJson;
		String response = client.getResponse();
		
		// If the body is not valid JSON, nothing is stored, so readers of the result map find no
		// entry.
		try {
			responseJson = new JSONObject(response);
			resultMap.put(TAG, responseJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	}
}
