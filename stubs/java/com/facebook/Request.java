// Stand-in for the Facebook Android SDK 3.x class com.facebook.Request: Graph requests answered from the signed-in user and friends set on Session, reaching no server.
package com.facebook;

import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * Callbacks arrive on the main looper. On a session that is not open the user or friend list is
 * null.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session mSession;
	private final Callback mCallback;
	private final GraphUserListCallback mFriendsCallback;

	private Request(Session session, Callback callback, GraphUserListCallback friendsCallback) {
		mSession = session;
		mCallback = callback;
		mFriendsCallback = friendsCallback;
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, null, callback);
	}

	/**
	 * The status message is posted nowhere.
	 */
	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		return new Request(session, callback, null);
	}

	/**
	 * Returns nothing here, unlike the SDK, whose call returns the running RequestAsyncTask. A
	 * session that is not open gives a null user, and the Response carries no error.
	 */
	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(isOpened(session) ? Session.getSignedInUser() : null, new Response());
			}
		});
	}

	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.executeAsync();
		}
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mFriendsCallback != null) {
					mFriendsCallback.onCompleted(isOpened(mSession) ? Session.getFriends() : null, new Response());
				} else if (mCallback != null) {
					mCallback.onCompleted(new Response());
				}
			}
		});
	}

	private static boolean isOpened(Session session) {
		return session != null && session.isOpened();
	}
}
