/*
 * Validates the phone model for a user. setUrl fills the phone_model_validation_url template with
 * the base URL, the model and the userID, in that order. doParse stores the JSON reply in
 * resultMap under TAG.
 */
package com.solrara.groundmiles.main.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandVerifyModel extends BupaWSCommand{

	public CommandVerifyModel(Context context) {
		super(context);
		
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		
		// Both keys are required, or JSONException is thrown. getString also turns a numeric
		// userID, like the one SamsungLoader sends, into text.
		this.url = getContext().getString(R.string.phone_model_validation_url, 
				getContext().getString(R.string.base_url), jParams.getString("model"), jParams.getString("userID"))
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
