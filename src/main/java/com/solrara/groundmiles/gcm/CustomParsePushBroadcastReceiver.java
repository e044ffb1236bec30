/*
 * Lets an incoming Parse push go through the normal Parse handling only when the app's
 * push-notifications-enabled setting allows it; otherwise the push is logged and dropped.
 */
package com.solrara.groundmiles.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.parse.ParsePushBroadcastReceiver;

public class CustomParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {

	private static final String TAG = CustomParsePushBroadcastReceiver.class.getSimpleName(); 

	public CustomParsePushBroadcastReceiver() {
		super();
	}

	@Override
	protected void onPushReceive(Context context, Intent intent) {

		//Check if this notification must be shown based on user preferences:
		BupaGroundMilesApp bupaGroundMilesApp = BupaGroundMilesApp.getInstance();
		// Defaults to true, so pushes are shown when the setting has never been stored.
		if(bupaGroundMilesApp.getBooleanParameter(BupaGroundMilesApp.PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED, true)) {
			// Hands the push to the Parse superclass, which does the default processing.
			super.onPushReceive(context, intent);
		} else {
			Log.d(TAG, "Push message received but not shown.");
		}
	}

}
