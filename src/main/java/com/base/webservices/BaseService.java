/*
 * Base IntentService that listens for connectivity-change broadcasts for as long as it exists,
 * through a ConnectivityReceiver registered in onCreate and unregistered in onDestroy. Subclasses
 * pass a listener with setInternetChangedListener. The receiver fetches it through
 * getInternetChangedListener each time a broadcast arrives with this service as its context, so
 * the listener can be set or replaced at any point.
 */
package com.base.webservices;

import android.app.IntentService;
import android.content.IntentFilter;

/**
 * Base class for using on the IntentService implementations, basically this implements the logic to reach the logic to achive events of 
 * internet connection changes implementing and setting the instance of the InternetChangedListener to this class with the
 * setInternetChangedListener(InternetChangedListener internetChangedListener) method. 
 * *PLEASE this is not a mandatory method but if you want to check when internet appears you might need it.
 * 
 */
public abstract class BaseService extends IntentService {

	private ConnectivityReceiver connectivityReceiver;
	/**
	 * Internet changed listenet to notify when internet changed
	 */
	private InternetChangedListener internetChangedListener;
	
	/**
	 * Super constructor
	 * @param name
	 */
	public BaseService(String name) {
		super(name);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A fresh receiver per service instance, held so that onDestroy unregisters the same
		// object.
		connectivityReceiver = new ConnectivityReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityReceiver.TAG);
		// Registration failures are only printed; the service keeps running without connectivity
		// updates.
		try {
			registerReceiver(connectivityReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Allows to the classes implementations to assign the instance of the internetChangedListener
	 * @param internetChangedListener implements the internet listener to retrieve the internet changes
	 */
	protected void setInternetChangedListener(
			InternetChangedListener internetChangedListener) {
		this.internetChangedListener = internetChangedListener;
	}

	/**
	 * Allows to retrieve the internetChangedListener set before by the implementation method
	 * @return an internetChangedListener object used by the current class to inform when the internet changes
	 */
	protected InternetChangedListener getInternetChangedListener() {
		return internetChangedListener;
	}
	
	
	@Override
	public void onDestroy() {
		// Unregistering happens before super.onDestroy(); an exception here, such as for a
		// receiver that never registered, is printed and ignored.
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
