/*
 * Wraps a full-screen Dialog built from the message_dialog layout, which holds a message text
 * view, an optional header and image, and OK and cancel buttons. The constructor builds the dialog
 * and binds both buttons to close it; callers then set text, image, labels and listeners through
 * the setters and call show. Setters for the message, header and image look those views up by id
 * on each call, while the two buttons are held in fields. setClickableMessage replaces the default
 * link handling with a touch listener that finds the tapped span, asks the hosting activity to
 * open its URL in a web view fragment, then closes the dialog.
 */
package com.solrara.groundmiles.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.Group;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.webview.WebViewInformationFragment;

public class MessageDialog {

	/**
	 * Both buttons are looked up once in the constructor and kept so later setters can change
	 * their labels, visibility and listeners.
	 */
	private Button okButton;
	private Button cancelButton;
	private Dialog dialog;

	private Object cc;

	public MessageDialog(Context context) {
		// Fills the screen, centred, and starts non-cancelable, so the back key cannot close it
		// until setDismissable(true) is called.
		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.message_dialog);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.setCancelable(false);

		// The default listeners only close the dialog; setOkButtonClickListener and
		// setDismissButtonClickListener replace them.
		okButton = (Button) dialog.findViewById(R.id.bGMessageDialogOkay);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		cancelButton = (Button) dialog.findViewById(R.id.bGMessageDialogCancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void setDismissable(boolean dismissable) {
		if (dialog != null) {
			dialog.setCancelable(dismissable);
		}
	}

	public void setMessage(String text) {

		if (dialog != null) {
			TextView msg = (TextView) dialog.findViewById(R.id.tVChallengeTitle);

			if (text != null || TextUtils.isEmpty(text)) {
				msg.setText(text);
			}
		}
	}

	/**
	 * title and context are used only when a link is tapped: context must be an InitActivity or
	 * NavDrawerActivity for the tap to open a web view fragment, and title is passed along with it
	 * to navigateLowLevelContentFragment.
	 */
	public void setClickableMessage(final Spanned spanned, final String title, final Context context) {

		if (dialog != null) {
			TextView msg = (TextView) dialog.findViewById(R.id.tVChallengeTitle);

			if (spanned != null || TextUtils.isEmpty(spanned)) {
				// The cast requires the message view's parent to be a LinearLayout; WRAP_CONTENT
				// lets the view grow to fit the spanned text.
				final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) msg.getLayoutParams();
				lp.height = LayoutParams.WRAP_CONTENT;
				msg.setLayoutParams(lp);
				msg.setText(spanned);
				// Links open in the in-app web view instead of the default link handling
				msg.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						TextView widget = (TextView) v;
						CharSequence text = widget.getText();
						if (text instanceof Spanned) {
							Spannable buffer = null;

							// The text is copied into a new Spannable so that span lookup and
							// selection work on a mutable buffer.
							if (text instanceof SpannedString) {
								SpannedString buffer0 = (SpannedString) text;
								buffer = Spannable.Factory.getInstance().newSpannable(buffer0.subSequence(0, buffer0.length()));
							} else {
								try {
									SpannableString buffer0 = (SpannableString) text;
									buffer = Spannable.Factory.getInstance().newSpannable(buffer0.subSequence(0, buffer0.length()));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							int action = event.getAction();

							// Only press and release are examined; other actions return false and
							// get the TextView's default handling.
							if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
								int x = (int) event.getX();
								int y = (int) event.getY();

								// Moves the touch point into text-layout coordinates by removing
								// padding and adding scroll: x=50 with 16 px of total left padding
								// and no scroll becomes 34.
								x -= widget.getTotalPaddingLeft();
								y -= widget.getTotalPaddingTop();

								x += widget.getScrollX();
								y += widget.getScrollY();

								Layout layout = widget.getLayout();
								// The line under y, then the character offset nearest x on that
								// line, gives the touched character.
								int line = layout.getLineForVertical(y);
								int off = layout.getOffsetForHorizontal(line, x);

								ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

								if (link.length != 0) {
									// Navigation fires on release and passes the first span's URL
									// under the key "url"; with any other context type the release
									// is still consumed and nothing opens.
									if (action == MotionEvent.ACTION_UP) {
										if (context instanceof InitActivity) {
											Bundle args = new Bundle();
											args.putString("url", ((URLSpan) link[0]).getURL());
											WebViewInformationFragment wVF = new WebViewInformationFragment();
											wVF.setArguments(args);
											((InitActivity) context).navigateLowLevelContentFragment(wVF, title, WebViewInformationFragment.class.getSimpleName());
											dismiss();

										} else if (context instanceof NavDrawerActivity) {
											Bundle args = new Bundle();
											args.putString("url", ((URLSpan) link[0]).getURL());
											WebViewInformationFragment wVF = new WebViewInformationFragment();
											wVF.setArguments(args);
											((NavDrawerActivity) context).navigateLowLevelContentFragment(wVF, title, WebViewInformationFragment.class.getSimpleName());
											dismiss();
										}

									} else if (action == MotionEvent.ACTION_DOWN) {
										try {
											Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									// Consuming press and release over a link keeps the TextView
									// from also acting on them.
									return true;
								}
							}
						}

						return false;
					}
				});
			}
		}
	}

	public void setOkButtonLabelMessage(String text) {
		if (dialog != null) {
			if (text != null || TextUtils.isEmpty(text)) {
				okButton.setText(text);
				okButton.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	public void setCancelButtonLabelMessage(String text) {
		if (dialog != null) {
			if (text != null || TextUtils.isEmpty(text)) {
				cancelButton.setText(text);
				cancelButton.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	/**
	 * VISIBLE sets the OK label to dialog_continue, while INVISIBLE or GONE sets it to
	 * dialog_okay; this overwrites any label from setOkButtonLabelMessage, so set a custom label
	 * after this call.
	 */
	public void setImageVisible(int visibility) {
		if (dialog != null) {
			ImageView iVMessage = (ImageView) dialog.findViewById(R.id.iVMessage);
			iVMessage.setVisibility(visibility);
			Button msg = (Button) dialog.findViewById(R.id.bGMessageDialogOkay);
			if (visibility == View.VISIBLE) {
				msg.setText(R.string.dialog_continue);
			} else {
				msg.setText(R.string.dialog_okay);
			}

		}
	}

	public void enableCancelButton(boolean enable) {
		if (cancelButton != null) {
			if (enable) {
				cancelButton.setVisibility(View.VISIBLE);
			} else {
				cancelButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A non-null listener replaces the close-only one, so it must call dismiss itself if the
	 * dialog should close; passing null restores closing.
	 */
	public void setOkButtonClickListener(OnClickListener l) {
		if (okButton != null) {
			if (l != null) {
				okButton.setOnClickListener(l);
			} else {
				okButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		}
	}

	public void setDismissButtonClickListener(OnClickListener l) {
		if (cancelButton != null) {
			if (l != null) {
				cancelButton.setOnClickListener(l);
			} else {
				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		}
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Applies one margin to all four sides, truncated to int: 12.7 becomes 12.
	 */
	public void setTextMargin(float dimension) {
		if (dialog != null) {
			TextView msg = (TextView) dialog.findViewById(R.id.tVChallengeTitle);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) msg.getLayoutParams();

			lp.leftMargin = (int) dimension;
			lp.topMargin = (int) dimension;
			lp.rightMargin = (int) dimension;
			lp.bottomMargin = (int) dimension;
		}
	}

	/**
	 * Clearing the bitmap first keeps an earlier card's image from showing while Volley loads the
	 * new one, and the 0 resource ids set no placeholder or error image. Title and copy are parsed
	 * as HTML.
	 */
	public void setCoorporativeCard(final Group.CorporateCard cc, ImageLoader imageLoader) {
		this.cc = cc;
		if (dialog != null) {
			ImageView iVMessage = (ImageView) dialog.findViewById(R.id.iVMessage);
			iVMessage.setImageBitmap(null);

			imageLoader.get(cc.getImage(), ImageLoader.getImageListener(iVMessage, 0, 0));

			TextView msg = (TextView) dialog.findViewById(R.id.tVChallengeTitle);
			msg.setText(Html.fromHtml("<br /><br />" + cc.getTitle() + "<br /><br /><br /><br />" + cc.getCopy() + "<br />"));
		}
	}

	/**
	 * Makes the header view visible before setting its text; nothing in this class hides it again.
	 */
	public void setHeader(String text) {
		if (dialog != null) {
			if (text != null || TextUtils.isEmpty(text)) {
				TextView tVChallengeBody = (TextView) dialog.findViewById(R.id.tVChallengeHeader);
				tVChallengeBody.setVisibility(View.VISIBLE);
				tVChallengeBody.setText(text);

			}
		}
	}
}
