// Stand-in for the Facebook Android SDK 3.x class com.facebook.widget.WebDialog: a feed dialog that posts nowhere and reports the post done when the session is open.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * show() keeps the feed parameters for getLastShownParameters and answers the listener on the main
 * looper: a post_id when the session is open, otherwise an error.
 */
public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static Bundle sLastShownParameters;

	private final Session mSession;
	private final Bundle mParameters;
	private final OnCompleteListener mListener;

	WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
		mSession = session;
		mParameters = parameters;
		mListener = listener;
	}

	/**
	 * The parameters of the last dialog shown, or null.
	 */
	public static Bundle getLastShownParameters() {
		return sLastShownParameters;
	}

	public void show() {
		sLastShownParameters = mParameters;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (mSession != null && mSession.isOpened()) {
					Bundle values = new Bundle();
					// The post id is fixed.
					values.putString("post_id", "1");
					mListener.onComplete(values, null);
				} else {
					mListener.onComplete(new Bundle(), new FacebookException("No open Facebook session"));
				}
			}
		});
	}

	public static class FeedDialogBuilder {

		private final Session mSession;
		private final Bundle mParameters;
		private OnCompleteListener mListener;

		/**
		 * A session that is not open is accepted here and later answered with an error. The SDK
		 * builder throws FacebookException at once.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			mSession = session;
			mParameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mSession, mParameters, mListener);
		}
	}
}
