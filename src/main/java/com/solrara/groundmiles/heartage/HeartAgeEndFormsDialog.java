/*
 * Confirms the end of the heart age forms. Proceed finds the form fragment
 * HeartAgeTakeTestFragment3 by a tag equal to its simple class name and calls its uploadData, then
 * closes. Cancel only closes.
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

public class HeartAgeEndFormsDialog extends DialogFragment {
	public static String TAG = HeartAgeDisclaimerDialog.class.getSimpleName();

	private AlertDialog.Builder mBuilder;

	private Button bHeartAgeEndFormDialogProceed;
	private Button bHeartAgeEndFormDialogCancel;

	private LayoutInflater mInflater;
	private Dialog mDialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mInflater = getActivity().getLayoutInflater();
		mBuilder = new AlertDialog.Builder(getActivity());
		// Inflating comes before initListeners because the listeners use the button fields that
		// initViews sets.
		mBuilder.setView(initViews());
		initListeners();
		mDialog = mBuilder.create();
		return mDialog;
	}

	private View initViews() {
		View v = mInflater.inflate(R.layout.heart_age_end_forms_dialog, null);
		bHeartAgeEndFormDialogProceed = (Button) v.findViewById(R.id.bHeartAgeEndFormDialogProceed);
		bHeartAgeEndFormDialogCancel = (Button) v.findViewById(R.id.bHeartAgeEndFormDialogCancel);
		return v;
	}

	private void initListeners() {
		bHeartAgeEndFormDialogProceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {								
				// The lookup succeeds only if the fragment was added to this fragment manager
				// under exactly this tag.
				HeartAgeTakeTestFragment3 fragment3 = (HeartAgeTakeTestFragment3) getFragmentManager().findFragmentByTag(HeartAgeTakeTestFragment3.class.getSimpleName());
				// If the fragment is missing or the dialog has no activity, the click does nothing
				// and the dialog stays open.
				if(fragment3!=null && getActivity()!=null){
					fragment3.uploadData();
					mDialog.dismiss();
				}
			}
		});
		
		bHeartAgeEndFormDialogCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing here uploads nothing.
				mDialog.dismiss();
			}
		});
	}
}
