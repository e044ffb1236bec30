package com.solrara.groundmiles.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.solrara.groundmiles.R;

/**
 * Full-screen dialog with title, image and description whose single continue button closes it;
 * back and outside taps do not.
 */
public class GroupCorporativeDataDialog {

	private Dialog dialog; // Dialog which is being manage and shown
	private TextView tVBadgeTitle;
	private ImageView iVBadgesItemBackground;
	private TextView tVBadgeDescription;
	private RelativeLayout bBadgeShare;
	private ImageLoader loader;

	public GroupCorporativeDataDialog(Context context, ImageLoader loader) {
		this.loader = loader;
		// Init the dialog
		dialog = new Dialog(context, R.style.CustomDialogTheme);

		// Load the dialog content
		dialog.setContentView(R.layout.group_corporative_description);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Set after setContentView so the window fills the screen both ways.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// Disable the back button to cancel dialog
		dialog.setCancelable(false);

		ImageView vBadgeShareIcon = (ImageView) dialog.findViewById(R.id.vBadgeShareIcon);
		// The layout carries a share icon and button text; the icon is hidden and the text
		// replaced so the button reads as continue.
		vBadgeShareIcon.setVisibility(View.GONE);

		TextView vBadgeButonCenter = (TextView) dialog.findViewById(R.id.vBadgeButonCenter);
		vBadgeButonCenter.setText(R.string.dialog_continue);

		tVBadgeTitle = (TextView) dialog.findViewById(R.id.tVBadgeTitle);
		iVBadgesItemBackground = (ImageView) dialog.findViewById(R.id.iVBadgesItemBackground);
		tVBadgeDescription = (TextView) dialog.findViewById(R.id.tVBadgeDescription);
		bBadgeShare = (RelativeLayout) dialog.findViewById(R.id.bBadgeShare);
		
		bBadgeShare.setVisibility(View.VISIBLE);
		bBadgeShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Default action; setOnContinueClick replaces it, so a caller's listener must
				// dismiss the dialog itself if needed.
				dismiss();
				
			}
		});
	}

	public void setDialogImageURL(String URL) {
		// Errors are ignored, leaving whatever image was shown before.
		loader.get(URL, new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley may first call this at once with a null bitmap when the image is not
				// cached, which clears the view until the real one arrives.
				iVBadgesItemBackground.setImageBitmap(response.getBitmap());

			}
		});
	}
	
	public void setDialogDescription(String description) {
		// Description is taken as HTML, and Util.setClickableText is used so its links stay
		// tappable.
		Util.setClickableText(tVBadgeDescription, Html.fromHtml(description));
	}
	
	public void setDialogTitle(String title) {
		tVBadgeTitle.setText(title);
	}
	
	/**
	 * Shows the modal dialog instantiated from the specific activity
	 */
	public void show() {
		if (dialog != null) {
			dialog.show();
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
			TextView msg = (TextView) dialog.findViewById(R.id.tVChallengeTitle);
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

	public void setOnContinueClick(View.OnClickListener onClickListener) {
		// Replaces the default dismiss listener set in the constructor.
		bBadgeShare.setOnClickListener(onClickListener);
		
	}

	public void setDialogImage(int imageResource) {
		iVBadgesItemBackground.setImageResource(imageResource);
		
	}
}
