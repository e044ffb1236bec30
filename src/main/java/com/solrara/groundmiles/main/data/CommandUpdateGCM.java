/*
 * Builds a request from the base_gcm_google_useractive_url template by appending user[...] query
 * parameters: the optional device token, the fixed device type android, and today's date. doParse
 * then stores the JSON reply in resultMap under TAG.
 */
package com.solrara.groundmiles.main.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandUpdateGCM extends BupaWSCommand{

	public CommandUpdateGCM(Context context) {
		super(context);
		
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		
		String URL = getContext().getString(R.string.base_gcm_google_useractive_url, 
				getContext().getString(R.string.base_url));
		
		// The token is optional; without it, only device type and date are sent. Each parameter is
		// appended with a leading &.
		if (jParams.has("device_token"))
			URL += String.format("&user[device_token]=%s", jParams.getString("device_token"));
		
		URL += "&user[device_type]=android";
	    
		URL += String.format("&user[date]=%s", DateUtils.getTodaysDate());
		
	    // Only spaces, such as any in the date or token, are encoded.
	    this.url = URL.replace(" ", "%20");
	}
	
	@Override
	protected void doParse(RestClient client) {
		
		super.doParse(client);
		String response = client.getResponse();
		try{
			
			JSONObject responseJson = new JSONObject(response);
			this.resultMap.put(this.TAG, responseJson);
			
		}catch(JSONException e){
			
			e.printStackTrace();
			Log.d(this.TAG, "Exception on creating json response");
		}
	}

}
