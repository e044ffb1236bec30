/*
 * Tracks internet availability by handling connectivity-change broadcasts and updating a connected
 * flag kept on BaseApplication. The listener is fetched afresh from the receiving activity or
 * service on each broadcast. It is called only when the flag actually flips, so repeated
 * broadcasts in the same state are silent.
 */
package com.base.webservices;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.BaseApplication;

/**
 * Conectivity receiver for internet changed
 * 
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	/**
	 * Action filter to set when you Register the a new instance of this class
	 */
	public final static String TAG = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * Internet changed listener, listen when the internet changed status
	 */
	private InternetChangedListener internetChangedListener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// If the context is neither kind, the listener from the previous broadcast is reused.
		if(context instanceof BaseActivity)
		{
			internetChangedListener = ((BaseActivity)context).getInternetChangedListener();
		}
		else if (context instanceof IntentService)
		{
			internetChangedListener = ((BaseService)context).getInternetChangedListener();
		}
		
		if (intent.getAction().equals(TAG)) {  

			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
			// Any non-null active network counts as connected; its connection state is not
			// checked.
			if (activeInfo != null) {
				if (!((BaseApplication)context.getApplicationContext()).isConnectedToInternet()) {
					((BaseApplication)context.getApplicationContext()).setConnectedToInternet(true);
					if (internetChangedListener != null) {
						internetChangedListener.onInternetConnectionChanged(true);
					}
				}
			} else if (((BaseApplication)context.getApplicationContext()).isConnectedToInternet()) {
				if (((BaseApplication)context.getApplicationContext()).isGlobalInternetNotificationEnabled()) {
					((BaseApplication)context.getApplicationContext()).showNoInternetMessage(context);
				}
				((BaseApplication)context.getApplicationContext()).setConnectedToInternet(false);
				if (internetChangedListener != null) {
					internetChangedListener
							.onInternetConnectionChanged(false);
				}
			}

		}

	}

}
