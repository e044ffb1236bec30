// Stand-in for the Facebook Android SDK 3.x enum com.facebook.SessionState: the states a stand-in Session goes through.
package com.facebook;

public enum SessionState {
	/**
	 * Lacks the SDK's OPENING and CREATED_TOKEN_LOADED states.
	 */
	CREATED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED,
	CLOSED;

	public boolean isClosed() {
		return this == CLOSED_LOGIN_FAILED || this == CLOSED;
	}
}
