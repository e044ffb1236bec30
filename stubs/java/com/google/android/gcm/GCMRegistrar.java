// Stand-in for the GCM client class com.google.android.gcm.GCMRegistrar: registers nowhere; the registration id is what setRegistrationId was given, else "".
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private static String sRegistrationId = "";

	private GCMRegistrar() {
	}

	/**
	 * Sets the id getRegistrationId returns; null means not registered.
	 */
	public static void setRegistrationId(String registrationId) {
		sRegistrationId = registrationId == null ? "" : registrationId;
	}

	/**
	 * Never throws here, unlike GCM, which throws UnsupportedOperationException on a device that
	 * lacks GCM.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return sRegistrationId;
	}
}
