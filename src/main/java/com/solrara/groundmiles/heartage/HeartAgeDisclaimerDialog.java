/*
 * Shows a disclaimer before the heart age test. Proceed opens a new HeartAgeTakeTestFragment
 * through the hosting NavDrawerActivity, titled from a string resource and tagged with the
 * fragment's simple class name, then closes. Cancel only closes.
 */
package com.solrara.groundmiles.heartage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;

public class HeartAgeDisclaimerDialog extends DialogFragment {
	public static String TAG = HeartAgeDisclaimerDialog.class.getSimpleName();
	private AlertDialog.Builder mBuilder;
	private Button bHeartAgeDialogProceed;
	private Button bHeartAgeDialogCancel;
	private LayoutInflater mInflater;
	private Dialog mDialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mInflater = getActivity().getLayoutInflater();
		mBuilder = new AlertDialog.Builder(getActivity());
		// The layout is inflated first so the button fields exist before initListeners attaches
		// handlers to them.
		mBuilder.setView(initViews());
		initListeners();
		mDialog = mBuilder.create();
		return mDialog;
	}

	private View initViews() {
		View v = mInflater.inflate(R.layout.heart_age_dialog, null);
		bHeartAgeDialogProceed = (Button) v.findViewById(R.id.bHeartAgeDialogProceed);
		bHeartAgeDialogCancel = (Button) v.findViewById(R.id.bHeartAgeDialogCancel);
		return v;
	}

	private void initListeners() {
		// The cast means the host activity must be a NavDrawerActivity, or the click throws a
		// ClassCastException.
		bHeartAgeDialogProceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((NavDrawerActivity) getActivity()).navigateLowLevelContentFragment(new HeartAgeTakeTestFragment(), getString(R.string.heart_age_test_title) , HeartAgeTakeTestFragment.class.getSimpleName());				
				// The dialog closes only after navigation has been requested, so the test screen
				// is already on its way in.
				mDialog.dismiss();
			}
		});
		
		bHeartAgeDialogCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}
}
