/*
 * Same flow as plain sign-up, but through WSLogin.createUserFromFacebook. Push fields are added
 * when enabled, and a successful reply opens an XMPP connection and stores it on the application
 * object. The reply is cached for redelivery.
 */
package com.solrara.groundmiles.login.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.util.XMPPConnectionUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONException;
import org.json.JSONObject;

public class AsynctaskLoaderCreateUserFromFb extends AsyncTaskLoader<JSONObject>{

	private Context context;
	private JSONObject info;
	private JSONObject result;
	
	public AsynctaskLoaderCreateUserFromFb(Context context, JSONObject data) {
		super(context);
		this.context = context;
		this.info = data;
	}

	@Override
	public JSONObject loadInBackground() {
		JSONObject response = null;	
		
		if (((BupaGroundMilesApp)context.getApplicationContext()).getBooleanParameter(BupaGroundMilesApp.PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED, false)){
			try {
				info.put("push_notifications", "1");
				// The token falls back to -1 when none is stored; the keys are written into the
				// caller's JSONObject.
				info.put("device_token", ((BupaGroundMilesApp)context.getApplicationContext()).getStringParameter(BupaGroundMilesApp.PARAMETERS.GCM_TOKEN, "-1"));
				info.put("device_type", "android");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		WSLogin wsCreateUser = new WSLogin(context);
		response = wsCreateUser.createUserFromFacebook(info);
		if (response != null){
			try {
				if (response.getInt("responseErrorCode") == 0){
					// The connection is made on the loader thread before the result is delivered,
					// so the application holds it by the time the UI sees success.
					XMPPConnection connection = XMPPConnectionUtils.makeConnection(context.getApplicationContext(), response.getJSONObject("data").getString("xmpp_username"));
					((BupaGroundMilesApp)context.getApplicationContext()).setConnection(connection);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return response;
	}

	
	@Override
	public void deliverResult(JSONObject data) {
		result = data;
		super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Only a non-null result is redelivered; while the result is null, every start sends the
		// request again.
		if (result != null) {
			deliverResult(result);
		} else {
			forceLoad();
		}
	}
}
