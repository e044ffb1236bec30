/*
 * Asks the user to confirm retaking the heart age test. Proceed builds a JSON object holding the
 * current user's id and passes it as a string under the key "retake" when it restarts the loader
 * with the given id, with the heart age fragment receiving the loader callbacks. After a 300 ms
 * pause it asks that fragment to refresh, then closes. Cancel only closes.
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
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class HearAgeRetakeDialog extends DialogFragment {
	public static String TAG = HearAgeRetakeDialog.class.getSimpleName();
	private AlertDialog.Builder mBuilder;
	private Button bHeartAgeRetakeProceed;
	private Button bHeartAgeRetakeCancel;
	private LayoutInflater mInflater;
	private Dialog mDialog;
	private HeartAgeFragment heartAgeFragment;
	/**
	 * Loader id used by Proceed. Only the two-argument constructor sets it.
	 */
	private Integer id;
	
	public HearAgeRetakeDialog(HeartAgeFragment heartAgeFragment, Integer id) {
		super();
		this.heartAgeFragment = heartAgeFragment;
		this.id = id;
	}

	/**
	 * Used when the system recreates the dialog. The heart age screen and loader id it was given
	 * are then unknown, so it closes.
	 */
	public HearAgeRetakeDialog() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (heartAgeFragment == null) {
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mInflater = getActivity().getLayoutInflater();
		mBuilder = new AlertDialog.Builder(getActivity());
		// initViews must run before initListeners because it assigns the button fields that the
		// listeners are attached to.
		mBuilder.setView(initViews());
		initListeners();
		// Kept so both click handlers can dismiss the dialog that was built here.
		mDialog = mBuilder.create();
		return mDialog;
	}

	private View initViews() {
		View v = mInflater.inflate(R.layout.heart_age_retake_dialog, null);
		bHeartAgeRetakeProceed = (Button) v.findViewById(R.id.bHeartAgeRetakeProceed);
		bHeartAgeRetakeCancel = (Button) v.findViewById(R.id.bHeartAgeRetakeCancel);
		return v;
	}

	private void initListeners() {
		bHeartAgeRetakeProceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				try {
					JSONObject jObject = new JSONObject();
					// The cast requires the application object to be a BupaGroundMilesApp, and the
					// stored USER parameter to be a User.
					User user = (User) ((BupaGroundMilesApp) getActivity().getApplication()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
		            jObject.put("userId", user.getId());
					Bundle b = new Bundle();
					// For a user id of 42 the bundle holds "retake" = {"userId":42}.
					b.putString("retake", jObject.toString());
					// restartLoader replaces any loader already running under this id with a new
					// one that gets this bundle.
					getLoaderManager().restartLoader(id, b, heartAgeFragment);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Brief pause before refreshing the heart age screen
				try {
					Thread.sleep(300);
					heartAgeFragment.updateOnBack();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				mDialog.dismiss();
			}
		});
		
		bHeartAgeRetakeCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}
}
