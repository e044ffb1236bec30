/*
 * Base class for the app's web-service commands. After a request, doParse reads the raw response
 * as JSON and checks it for badge changes. When either change counter is positive, it sets the
 * badge-notification flag on the application and broadcasts POPUP_BADGE_DIALOG. Each subclass
 * shown calls super.doParse before its own parsing.
 */
package com.solrara.groundmiles.main.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.BaseApplication;
import android.util.Log;

import com.base.webservices.RestClient;
import com.base.webservices.WSCommand;
import com.solrara.groundmiles.main.BupaGroundMilesApp;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BupaWSCommand extends WSCommand{

	/**
	 * Kept here so that getContext returns the context this command was built with.
	 */
	private Context context;
	@Override
	public Context getContext() {
		
		return context;
	}
	
	public BupaWSCommand(Context context) {
		
		super(context);
		this.context = context;
	}
	
	@Override
	protected void doParse(RestClient client) {
		
		String response = client.getResponse();
		try{
			
			JSONObject responseJson = new JSONObject(response);
			checkNewBadges(responseJson);
			
		}catch(JSONException e){
			
			e.printStackTrace();
		}
	}

	/**
	 * Method that verifies if the user has new badges to see
	 * @param data response from a generic call
	 * @throws JSONException
	 */
	private void checkNewBadges(JSONObject data) throws JSONException {
		// A missing key counts as no change. For example, change_badge 0 with change_new_badge 2
		// still raises the flag. A non-numeric value throws JSONException, which doParse catches.
		if ((data.has("change_badge") && data.getInt("change_badge") > 0) 
				|| (data.has("change_new_badge") && data.getInt("change_new_badge") > 0)) {
			((BaseApplication)context.getApplicationContext()).
				setParameter(BupaGroundMilesApp.PARAMETERS.USER_BADGE_NOTIFICATION, true);
			context.sendBroadcast(new Intent("POPUP_BADGE_DIALOG"));
			Log.e(TAG, ">>>>>>>>>>>> Pending badges to show");
		} else {
			Log.e(TAG, ">>>>>>>>>>>> No new pending badges to show");
		}
	}
}
