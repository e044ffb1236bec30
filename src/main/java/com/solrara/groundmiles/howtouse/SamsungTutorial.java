/*
 * Shows the first tutorial step as a full-screen, non-cancelable dialog over its own layout. The
 * dialog's next button closes it and asks the NavDrawerActivity host to open the second step. A
 * flag keeps the dialog from reappearing when this instance re-creates its view.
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

import com.actionbarsherlock.app.SherlockFragment;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;

public class SamsungTutorial extends SherlockFragment {
	/**
	 * Starts true and is cleared just before the dialog is shown; it is a plain instance field, so
	 * a new fragment instance shows the dialog again.
	 */
	boolean dialogShowed = true;
	
	public static SamsungTutorial newInstance(String title) {
		SamsungTutorial f = new SamsungTutorial();

		return f;
	}

	private void initVars() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		initVars();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		final View v = inflater.inflate(
		        R.layout.samsung_tutorial_fragment, container, false);
		initViews(v);
		initListeners();
		return v;
	}

	private void initViews(View v) {
		if (getActivity() != null) {
			// Show the first tutorial dialog only once
			if (dialogShowed) {
				dialogShowed = false;
				final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogCustom);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.samsung_tutorial_fragment_page1);
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// Back and outside taps cannot close the dialog, so the next button is the only
				// way forward.
				dialog.setCancelable(false);
				dialog.show();
				Button bSamsungNext = (Button) dialog.findViewById(R.id.bSamsungNext);
				bSamsungNext.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Checked after dismissing because the fragment may have been detached
						// while the dialog was open.
						if (getActivity() != null) {
							((NavDrawerActivity) getActivity()).goToSecondSamsungTutorial();
						}
					}
				});
			}
		}
	}
	
	private void initListeners() {
		
	}
}
