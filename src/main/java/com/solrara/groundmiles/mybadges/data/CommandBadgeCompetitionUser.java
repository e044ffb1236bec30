/*
 * Builds the competition-user request URL from a string resource plus optional user fields, and
 * turns the reply into a JSONObject for the command's result map. setUrl only fills url, and
 * doParse reads the client's response after the base parsing has run.
 */
package com.solrara.groundmiles.mybadges.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandBadgeCompetitionUser extends BupaWSCommand {

	public CommandBadgeCompetitionUser(Context context) {
		super(context);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		// The template is formatted with base_url. Each key present in jParams then adds one
		// parameter with a leading &, and absent keys add nothing.
		String URL = getContext().getString(R.string.api_url_competition_user, getContext().getString(R.string.base_url));
		if (jParams.has("userId")) URL += String.format("&user[users_id]=%s", jParams.getString("userId"));
		// Email and names go through Uri.encode, so "Ana Maria" becomes Ana%20Maria. userId is
		// added as given.
		if (jParams.has("email")) URL += String.format("&user[email]=%s", Uri.encode(jParams.getString("email")));
		if (jParams.has("first_name")) URL += String.format("&user[first_name]=%s", Uri.encode(jParams.getString("first_name")));
		if (jParams.has("last_name")) URL += String.format("&user[last_name]=%s", Uri.encode(jParams.getString("last_name")));
		// This last pass turns any spaces still left, such as in userId or the template, into %20.
		this.url = URL.replace(" ", "%20");
	}
	
	@Override
	protected void doParse(RestClient client) {
		super.doParse(client);
		String response = client.getResponse();
		try {
			// If the reply is not valid JSON, the error is logged and nothing is stored under TAG.
			JSONObject responseJson = new JSONObject(response);
			this.resultMap.put(TAG, responseJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	}
}
