/*
 * Builds the milestones URL for a user and day from a string resource, then parses the reply into
 * a JSONObject put in the result map under TAG.
 */
package com.solrara.groundmiles.mybadges.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandGetMilestones extends BupaWSCommand {

	public CommandGetMilestones(Context context) {
		super(context);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = getContext().getString(R.string.api_url_get_milestones, getContext().getString(R.string.base_url));
		// day is read only when userId is present. A missing day makes getString throw
		// JSONException, which leaves setUrl before url is set.
		if (jParams.has("userId")) URL += String.format("&badge[users_id]=%s&badge[day]=%s", jParams.getString("userId"), jParams.getString("day"));
		this.url = URL.replace(" ", "%20");
	}
	
	@Override
	protected void doParse(RestClient client) {
		super.doParse(client);
		String response = client.getResponse();
		try {
			JSONObject responseJson = new JSONObject(response);
			// When parsing fails the exception is logged and no result is put under TAG.
			this.resultMap.put(TAG, responseJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	}
}
