/*
 * Callback through which connectivity receivers report that the device went online or offline.
 */
package com.base.webservices;

public interface InternetChangedListener {

	/**
	 * This will be called when the connection to the internet changes and it will notify the app.
	 * @param isConnectedToInternet true when the system is connected to the internet
	 */
	void onInternetConnectionChanged(final boolean isConnectedToInternet);
	
}
