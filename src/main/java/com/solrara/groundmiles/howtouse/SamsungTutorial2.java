/*
 * Second tutorial step: makes the unread-messages row in its layout visible and covers it with a
 * full-screen, non-cancelable dialog that has two states driven by one button. The first tap
 * rewrites the dialog in place, hiding the challenge block and miles labels and showing the unread
 * row, the second arrow and new text. It then replaces the button's listener, so the second tap
 * dismisses the dialog and opens groups through NavDrawerActivity. The options menu is rebuilt on
 * each prepare with a "more" item whose action view forwards clicks to the menu.
 */
package com.solrara.groundmiles.howtouse;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;

public class SamsungTutorial2 extends SherlockFragment {
	private RelativeLayout rLGroupUnreadMessages;
	
	public static SamsungTutorial2 newInstance(String title) {
		SamsungTutorial2 f = new SamsungTutorial2();

		return f;
	}

	private void initVars() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVars();

		setHasOptionsMenu(true);
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		// Cleared first so repeated prepare calls don't stack duplicate items.
		menu.clear();
		((SherlockFragmentActivity) getActivity())
				.getSupportMenuInflater().inflate(R.menu.menu_more, menu);
		final Menu m = menu;
		final MenuItem item = menu.findItem(R.id.more_group);
		View view = item.getActionView();
		// A custom action view receives the click itself, so it is forwarded with
		// performIdentifierAction to run the item's normal selection path.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m.performIdentifierAction(item.getItemId(), 0);
			}
		});
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		final View v = inflater.inflate(
		        R.layout.samsung_tutorial_fragment_2, container, false);
		initViews(v);
		initListeners();
		return v;
	}

	private void initViews(View v) {
		rLGroupUnreadMessages = (RelativeLayout) v.findViewById(R.id.rLGroupUnreadMessages);
		// Shown in the fragment's own layout so it sits behind the dialog while the tutorial
		// points at it.
		rLGroupUnreadMessages.setVisibility(View.VISIBLE);
		if (getActivity() != null) {
			final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogCustom);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.samsung_tutorial_fragment_page2);
			dialog.getWindow().setGravity(Gravity.CENTER);
			// Disables the window animation for this dialog.
			dialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			dialog.setCancelable(false);
			// Looked up once here and captured by the listener, which hides it on the first tap.
			final LinearLayout lLChallenge = (LinearLayout) dialog.findViewById(R.id.lLChallenge);
			dialog.show();
			final Button bSamsungNext = (Button) dialog.findViewById(R.id.bSamsungNext);
			// First tap advances to the next tutorial step, second tap opens groups
			bSamsungNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					lLChallenge.setVisibility(View.INVISIBLE);
					final RelativeLayout rLDialogUnreadMessages = (RelativeLayout) dialog.findViewById(R.id.rLDialogUnreadMessages);
					rLDialogUnreadMessages.setVisibility(View.VISIBLE);
					final TextView tVDialogMilesTotal = (TextView) dialog.findViewById(R.id.tVDialogMilesTotal);
					tVDialogMilesTotal.setVisibility(View.INVISIBLE);
					final TextView tVGroupMilesLabel = (TextView) dialog.findViewById(R.id.tVGroupMilesLabel);
					tVGroupMilesLabel.setVisibility(View.INVISIBLE);
					final TextView tVNoGroups = (TextView) dialog.findViewById(R.id.tVNoGroups);
					tVNoGroups.setText(R.string.tutorial_samsung_text3);
					bSamsungNext.setText(R.string.tutorial_samsung_open);
					final ImageView iVSamsungArrow2 = (ImageView) dialog.findViewById(R.id.iVSamsungArrow2);
					iVSamsungArrow2.setVisibility(View.INVISIBLE);
					final ImageView iVSamsungArrow3 = (ImageView) dialog.findViewById(R.id.iVSamsungArrow3);
					iVSamsungArrow3.setVisibility(View.VISIBLE);
					// Swapping the listener is what makes the button two-step; which step is
					// current is held only by the listener attached.
					bSamsungNext.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// If the fragment is detached, the tap does nothing and the dialog
							// stays open.
							if (getActivity() != null) {
								dialog.dismiss();
								((NavDrawerActivity) getActivity()).goToGroups();
							}
						}
					});
				}
			});
		}
	}
	
	private void initListeners() {
		
	}
}
