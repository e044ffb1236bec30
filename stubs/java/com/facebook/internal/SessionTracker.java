// Stand-in for the Facebook Android SDK 3.x class com.facebook.internal.SessionTracker: names the session to use, the active one unless another is set.
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;

/**
 * The callback is not registered anywhere (no caller starts tracking).
 */
public class SessionTracker {

	private Session mSession;

	public SessionTracker(Context context, Session.StatusCallback callback, Session session, boolean startTracking) {
		mSession = session;
	}

	public Session getSession() {
		return mSession != null ? mSession : Session.getActiveSession();
	}

	public void setSession(Session session) {
		mSession = session;
	}
}
