// Stand-in for the Facebook Android SDK 3.x class com.facebook.widget.LoginButton: a button whose click opens the active stand-in Session for reading.
package com.facebook.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;

public class LoginButton extends Button {

	public interface OnErrorListener {
		void onError(FacebookException error);
	}

	private List<String> mReadPermissions = new ArrayList<String>();
	private Session.StatusCallback mSessionStatusCallback;
	private OnErrorListener mOnErrorListener;

	/**
	 * No click listener is attached here, unlike the SDK button, which handles its own clicks.
	 */
	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setReadPermissions(List<String> permissions) {
		mReadPermissions = permissions;
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		mSessionStatusCallback = callback;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		mOnErrorListener = onErrorListener;
	}

	/**
	 * Opens the active session, or a new one when there is none or it is closed. Every state
	 * change goes to the session status callback, and a failure also to the error listener.
	 */
	public class LoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// An open session is opened again here, where the SDK button instead offers to log
			// out.
			Session session = Session.getActiveSession();
			if (session == null || session.getState().isClosed()) {
				session = new Session.Builder(getContext()).build();
				Session.setActiveSession(session);
			}
			session.openForRead(new Session.OpenRequest(getContext())
					.setPermissions(mReadPermissions)
					.setCallback(new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state, Exception exception) {
							if (mSessionStatusCallback != null) {
								mSessionStatusCallback.call(session, state, exception);
							}
							if (exception != null && mOnErrorListener != null) {
								mOnErrorListener.onError((FacebookException) exception);
							}
						}
					}));
		}
	}
}
