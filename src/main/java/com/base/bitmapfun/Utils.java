/*
 * Sets the JVM-wide http.keepAlive property on devices older than Froyo, which turns off
 * connection reuse for every later HttpURLConnection in the process.
 */
package com.base.bitmapfun;

import android.os.Build;

/**
 * Helpers of the image loaders.
 */
public class Utils {

	/**
	 * Before Froyo, reusing a pooled HttpURLConnection could break it, so keep alive is turned off
	 * there.
	 */
	public static void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}
}
