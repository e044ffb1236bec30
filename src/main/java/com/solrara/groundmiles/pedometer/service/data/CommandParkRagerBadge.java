/*
 * Requests the park ranger badge for the active user on today's date and keeps the parsed JSON
 * reply. setUrl must run before the request so the URL is set, and doParse then turns the response
 * body into a JSONObject stored in resultMap under TAG.
 */
package com.solrara.groundmiles.pedometer.service.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.base.webservices.WSCommand;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandParkRagerBadge extends WSCommand {

	private Context context;

	public CommandParkRagerBadge(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = context.getString(R.string.api_url_park_ranger_badge,
				context.getString(R.string.base_url));

		// Each parameter starts with an ampersand, so it is joined onto the query part of the
		// resource string.
		URL += String.format("&badge[users_id]=%s", User.getActiveUser(context)
				.getId());

		this.url = URL += String.format("&badge[day]=%s",
				DateUtils.getTodaysDate());

		this.url = this.url.replace(" ", "%20");
	}

	@Override
	protected void doParse(RestClient client) {
		final String response = client.getResponse();

		try {
			JSONObject responseJson = new JSONObject(response);
			this.resultMap.put(TAG, responseJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	}

}
