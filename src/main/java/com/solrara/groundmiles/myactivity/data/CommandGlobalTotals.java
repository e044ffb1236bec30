/*
 * Web-service command for global totals. It builds a fixed URL from string resources and stores
 * the server's JSON reply in resultMap under TAG.
 */
package com.solrara.groundmiles.myactivity.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandGlobalTotals extends BupaWSCommand {
	public CommandGlobalTotals(Context context) {
		super(context);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		// jParams is ignored here, so the URL depends only on the two string resources.
		String URL = getContext().getString(R.string.api_url_activity_get_global_totals, getContext().getString(R.string.base_url));
			
		this.url = URL.replace(" ", "%20");
	}

	@Override
	protected void doParse(RestClient client) {
		super.doParse(client);

		String response = client.getResponse();
		JSONObject responseJson;

		try {
			responseJson = new JSONObject(response);
			// If parsing fails, the error is only logged and resultMap gets no entry under TAG.
			resultMap.put(TAG, responseJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	
	}
}
