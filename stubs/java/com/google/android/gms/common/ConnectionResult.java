// Stand-in for the Google Play services class com.google.android.gms.common.ConnectionResult: the availability codes.
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_DISABLED = 3;
	public static final int SERVICE_INVALID = 9;

	private ConnectionResult() {
	}
}
