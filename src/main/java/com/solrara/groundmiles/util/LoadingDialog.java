package com.solrara.groundmiles.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.solrara.groundmiles.R;

/**
 * Blocking progress dialog; back and outside taps cannot close it unless setDismissable(true) is
 * called.
 */
public class LoadingDialog {

	private Dialog dialog; // Dialog which is being manage and shown

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context from which the dialog was created to obtain resources
	 */
	public LoadingDialog(Context context) {
		// Init the dialog and remove title
		dialog = new Dialog(context, R.style.ProgressDialogStyle);
		// Must come before setContentView, or the framework throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
		// Load the dialog content
		dialog.setContentView(R.layout.loading_dialog);
		// Disable the back button to cancel dialog
		dialog.setCancelable(false);
	}

	/**
	 * Shows the modal dialog instantiated from the specific activity
	 */
	public void show() {
		// The isShowing check keeps repeated calls from showing the same dialog again.
		if (dialog != null && !dialog.isShowing()) {
			// Any error from showing, for example when the owning activity is no longer usable, is
			// swallowed and the dialog simply does not appear.
			try {
				dialog.show();
			} catch (Throwable e) {
				// Failures to show the dialog are ignored
			}

		}
	}

	/**
	 * Dismisses the modal dialog.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Changes the dismissal behavior of the dialog
	 * 
	 * @param dismissable
	 *            boolean parameter to allow or forbid dismiss the dialog from
	 *            the back button or from outside. if "true" : the user is allow
	 *            to dismiss the dialog if "false" : the user cannot dismiss the
	 *            dialog outside of actions defined at the code
	 */
	public void setDismissable(boolean dismissable) {
		if (dialog != null) {
			dialog.setCancelable(dismissable);
		}
	}

	/**
	 * Set a custom message to the Dialog. The message will remain until it is changed again.
	 * @param text	The custom message to show
	 */
	public void setMessage(String text) {
		if (dialog != null) {
			TextView msg = (TextView) dialog.findViewById(R.id.tVLoadingDialogText);
			if(text != null || TextUtils.isEmpty(text))
				msg.setText(text);
		}
	}
	
	/**
	 * Getter for the modal dialog created
	 * 
	 * @return A reference to the modal dialog created on constructor
	 */
	public Dialog getDialog() {
		return dialog;
	}
}
