/*
 * Builds a Foursquare venue-search URL for parks near an optional position and parses the reply
 * into a JSONObject kept in the result map under TAG.
 */
package com.solrara.groundmiles.mybadges.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandGetFoursquareParks extends BupaWSCommand {

	public CommandGetFoursquareParks(Context context) {
		super(context);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		// Client credentials, search radius and category come from resources. The query text and
		// API version parameters are fixed. The radius is an integer resource, filled in through
		// %d.
		String URL = String.format("%s?client_id=%s&client_secret=%s&radius=%d&categoryId=%s&q=park&v=20130815", 
				getContext().getString(R.string.api_url_foursquare_park_list), 
				getContext().getString(R.string.foursquare_client_id), 
				getContext().getString(R.string.foursquare_client_secret), 
				getContext().getResources().getInteger(R.integer.foursquare_max_park_radious), 
				getContext().getString(R.string.foursquare_category_id)
				);
		
		// position is appended verbatim as ll, with no encoding. Without it the request carries no
		// location.
		if (jParams.has("position"))
			URL += String.format("&ll=%s", jParams.getString("position"));
		
		// Spaces anywhere in the assembled URL, including in position, become %20.
		this.url = URL.replace(" ", "%20");
	}
	
	@Override
	protected void doParse(RestClient client) {
		super.doParse(client);
		String response = client.getResponse();
		try {
			// An unparsable reply is logged and leaves resultMap without the TAG entry.
			JSONObject responseJson = new JSONObject(response);
			this.resultMap.put(TAG, responseJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	}
}
