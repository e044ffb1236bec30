/*
 * Requests the side bar for one user. setUrl fills the side_bar template with the base URL and the
 * userId parameter. After the base badge check, doParse stores the JSON reply in resultMap under
 * TAG.
 */
package com.solrara.groundmiles.main.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandSideBar extends BupaWSCommand{

	public CommandSideBar(Context context) {
		super(context);
		
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		
		// A missing userId throws JSONException. Spaces become %20, and no other character is
		// encoded.
		this.url = getContext().getString(R.string.side_bar, 
				getContext().getString(R.string.base_url), jParams.getString("userId"))
				.replace(" ", "%20");
	    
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
