// Stand-in for the Facebook Android SDK 3.x class com.facebook.Session: a sign-in session that reaches no server and opens only for the user set with setSignedInUser.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * The Facebook account on the device is whatever a test or a run sets with setSignedInUser, and
 * its friends whatever it sets with setFriends. With no user set, opening fails with
 * CLOSED_LOGIN_FAILED. State changes take effect at once; callbacks arrive on the main looper.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActiveSession;
	private static GraphUser sSignedInUser;
	private static List<GraphUser> sFriends = new ArrayList<GraphUser>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private final List<String> mPermissions = new ArrayList<String>();
	private SessionState mState = SessionState.CREATED;

	Session() {
	}

	/**
	 * Sets the Facebook account signed in on the device; null signs it out.
	 */
	public static void setSignedInUser(GraphUser user) {
		sSignedInUser = user;
	}

	static GraphUser getSignedInUser() {
		return sSignedInUser;
	}

	/**
	 * Sets the friend list of the signed-in account; null means no friends.
	 */
	public static void setFriends(List<GraphUser> friends) {
		sFriends = friends == null ? new ArrayList<GraphUser>() : new ArrayList<GraphUser>(friends);
	}

	static List<GraphUser> getFriends() {
		return new ArrayList<GraphUser>(sFriends);
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/**
	 * Makes a new session active and opens it with the callback.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(mPermissions);
	}

	/**
	 * Opens a new session for the signed-in user with the requested permissions, all granted. On a
	 * session that is no longer new, the callback gets the current state again.
	 */
	public void openForRead(OpenRequest openRequest) {
		if (openRequest.mCallback != null) {
			mCallbacks.add(openRequest.mCallback);
		}
		// The SDK throws UnsupportedOperationException when asked to open a session that is not
		// new. Here it only resends the current state to every registered callback.
		if (mState != SessionState.CREATED) {
			setState(mState, null);
		} else if (sSignedInUser != null) {
			mPermissions.addAll(openRequest.mPermissions);
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No Facebook user is signed in"));
		}
	}

	/**
	 * Grants the requested permissions to an open session.
	 */
	public void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
		// On a session that is not open this returns quietly here, where the SDK throws
		// UnsupportedOperationException.
		if (!isOpened()) {
			return;
		}
		for (String permission : newPermissionsRequest.mPermissions) {
			if (!mPermissions.contains(permission)) {
				mPermissions.add(permission);
			}
		}
		setState(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	/**
	 * No sign-in activity is ever started, so no result belongs to the session.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		mPermissions.clear();
		setState(SessionState.CLOSED, null);
	}

	private void setState(final SessionState state, final Exception exception) {
		mState = state;
		final List<StatusCallback> callbacks = new ArrayList<StatusCallback>(mCallbacks);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : callbacks) {
					callback.call(Session.this, state, exception);
				}
			}
		});
	}

	public static final class Builder {

		public Builder(Context context) {
		}

		/**
		 * The id is ignored here.
		 */
		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	public static final class OpenRequest {

		List<String> mPermissions = new ArrayList<String>();
		StatusCallback mCallback;

		public OpenRequest(Context context) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = new ArrayList<String>(permissions);
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}
	}

	public static final class NewPermissionsRequest {

		final List<String> mPermissions;

		public NewPermissionsRequest(Context context, List<String> permissions) {
			mPermissions = new ArrayList<String>(permissions);
		}
	}
}
