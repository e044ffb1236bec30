/*
 * Asks the server for updated strings. setUrl fills the api_url_update_strings template and adds
 * optional timestamp and platform parameters. doParse stores the JSON reply in resultMap under TAG
 * and logs its data.en array.
 */
package com.solrara.groundmiles.main.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandUpdateStrings extends BupaWSCommand{

	public CommandUpdateStrings(Context context) {
		super(context);
		
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = getContext().getString(R.string.api_url_update_strings, 
				getContext().getString(R.string.base_url));
		// The timestamp opens the query with ?, and the platform follows with &, so both together
		// give ?timestamp=T&platform=P.
		if (jParams.has("timestamp"))
			URL = URL + "?timestamp=" + jParams.getString("timestamp"); 
		if (jParams.has("platform"))
			URL = URL + "&platform=" + jParams.getString("platform");
	    this.url = URL.replace(" ", "%20");
	}
	
	@Override
	protected void doParse(RestClient client) {
		
		super.doParse(client);
		String response = client.getResponse();
		try{
			
			JSONObject responseJson = new JSONObject(response);
			this.resultMap.put(this.TAG, responseJson);
			// The reply is stored before this log line runs. If data or en is missing, the
			// JSONException leaves the stored reply in place.
			Log.i("RESPONSE", responseJson.getJSONObject("data").getJSONArray("en").toString());
		}catch(JSONException e){
			
			e.printStackTrace();
			Log.d(this.TAG, "Exception on creating json response about update strings");
		}
	}

}
