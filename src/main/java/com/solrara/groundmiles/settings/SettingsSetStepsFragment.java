/*
 * Lets the user pick a step length and save it. initViews reads the current step and the display
 * unit from the activity's stored parameters and shows them. The picker dialog's callback replaces
 * both values. The save button writes them back and restarts a loader that sends the step length
 * to the server. The step is handled as metres in stepInMetersSelected, while selectedUnitsType
 * only decides whether the label shows metres or feet. initViews must run before initListeners
 * because the listeners use the views it looks up.
 */
package com.solrara.groundmiles.settings;

import android.os.Bundle;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.BaseApplication;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.settings.data.AsynctaskLoaderSettingsEdit;
import com.solrara.groundmiles.settings.utils.StepNumberPickerDialog;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsSetStepsFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<JSONObject> {

	private TextView tVSettingsStep;
	private Button bSettingsSetStepSave;
	private double stepInMetersSelected;
	/**
	 * Unit used for the label; when no unit is stored yet, initViews falls back to FOOT.
	 */
	private Constants.DISTANCE_UNITS_TYPE selectedUnitsType;

	/**
	 * Loader id; restartLoader with this id discards any earlier save request and builds a new one
	 * from the current field values.
	 */
	private final int SAVE_STEP_LENGTH_LOADER = 0;

	public static SettingsSetStepsFragment newInstance(String message) {
		SettingsSetStepsFragment f = new SettingsSetStepsFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
		initVars();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_fake_to_center, menu);
		// The item is inflated, but its action view is then made invisible and non-clickable, so
		// it takes up room in the bar without responding to taps.
		MenuItem item = menu.findItem(R.id.create_join_group);

		View view = item.getActionView();
		view.setClickable(false);
		view.setVisibility(View.INVISIBLE);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void initVars() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings_set_step_lenght_fragment, container, false);
		// Views are looked up before listeners are attached, because initListeners dereferences
		// tVSettingsStep and bSettingsSetStepSave.
		initViews(v);
		initListeners();
		return v;
	}

	private void initListeners() {
		tVSettingsStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StepNumberPickerDialog nPD;
				// While the label still shows the placeholder text, the picker opens at 0.8;
				// otherwise it opens at the current step.
				if (tVSettingsStep.getText().toString().equalsIgnoreCase(getString(R.string.settings_select))) {
					nPD = new StepNumberPickerDialog(getActivity(), selectedUnitsType, 0.8);
				} else {
					nPD = new StepNumberPickerDialog(getActivity(), selectedUnitsType, stepInMetersSelected);
				}

				nPD.show();
				nPD.setOnStepSelectedListener(new StepNumberPickerDialog.OnStepSelected() {

					@Override
					public void onStepSelected(double stepSelected, Constants.DISTANCE_UNITS_TYPE typeSelected) {
						// The dialog can call back after the fragment is detached, when getString
						// would fail, so the selection is dropped in that case.
						if (getActivity() != null) {
							stepInMetersSelected = stepSelected;
							if (typeSelected == Constants.DISTANCE_UNITS_TYPE.METERS) {
								tVSettingsStep.setText(new StringBuilder(String.valueOf(Util
										.formatOneDigit2Decimals(stepSelected))).append(" ")
										.append(getString(R.string.settings_short_unit_meters)).toString());
							} else {
								// Feet display: the cast truncates to whole feet and the second
								// number is the fractional part times 100; for example, totalFoots
								// 2.5 gives foots 2 and 50 for the inches part.
								final double totalFoots = Util.convertDistanceUnitsFromTo(stepSelected,
										Constants.DISTANCE_UNITS_TYPE.METERS, Constants.DISTANCE_UNITS_TYPE.FOOT);
								final long foots = (long) totalFoots;
								final double inches = (totalFoots - foots) * 100;
								tVSettingsStep
										.setText(new StringBuilder(String.valueOf(Util.formatNoDecimals(foots)))
												.append(getString(R.string.settings_short_unit_foot)).append(" ")
												.append(Util.formatNoDecimals2Digits(inches))
												.append(getString(R.string.settings_short_unit_inches)).toString());
							}
							// The chosen unit is kept only in the fragment until save writes it to
							// the METRIC_STEP parameter.
							selectedUnitsType = typeSelected;
						}

					}
				});
			}
		});

		bSettingsSetStepSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline, nothing is stored or sent; the no_internet dialog's OK button simply
				// leaves the screen.
				if (((BaseApplication) getActivity().getApplicationContext()).isConnectedToInternet()) {
					User user = (User) ((BaseActivity) getActivity())
							.getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
					// The user is updated and the upload started only when a value is shown.
					// METRIC_STEP and the USER parameter are written back on either path.
					if (!tVSettingsStep.getText().toString()
							.equalsIgnoreCase(getString(R.string.settings_select))) {
						user.setStep_size(stepInMetersSelected);
						user.setStepSet(true);
						((BaseActivity) getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.USER, user);

						// Connect with bupa api to upload data to server
						getLoaderManager().restartLoader(SAVE_STEP_LENGTH_LOADER, null,
								SettingsSetStepsFragment.this);
					}

					((BaseActivity) getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.METRIC_STEP,
							selectedUnitsType);

					((BaseActivity) getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.USER, user);

					// The confirmation is shown straight away and does not wait for the loader; OK
					// dismisses it and goes back if still attached.
					final MessageDialog msgDialog = ((NavDrawerActivity) getActivity()).getMessageDialog();
					msgDialog.setMessage(getString(R.string.settings_steps_updated));
					msgDialog.setOkButtonClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							msgDialog.dismiss();
							if (getActivity() != null) {
								getActivity().onBackPressed();
							}
						}
					});
					msgDialog.show();
				} else {
					final MessageDialog msgDialog = ((NavDrawerActivity) getActivity()).getMessageDialog();
					msgDialog.setMessage(getString(R.string.no_internet));
					msgDialog.setOkButtonClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							msgDialog.dismiss();
							if (getActivity() != null) {
								getActivity().onBackPressed();
							}
						}
					});
					msgDialog.show();
				}
			}
		});
	}

	private void initViews(View v) {
		// Requires a User stored under the USER parameter; its step size seeds
		// stepInMetersSelected.
		User user = (User) ((BaseActivity) getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
		stepInMetersSelected = user.getStep_size();
		selectedUnitsType = (Constants.DISTANCE_UNITS_TYPE) ((BaseActivity) getActivity())
				.getSerializableParameter(BupaGroundMilesApp.PARAMETERS.METRIC_STEP);
		// First visit: no stored unit, so FOOT is chosen and saved so later screens find it.
		if (selectedUnitsType == null) {
			// defaults to foots
			selectedUnitsType = Constants.DISTANCE_UNITS_TYPE.FOOT;
			((BaseActivity) getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.METRIC_STEP,
					selectedUnitsType);
		}
		tVSettingsStep = (TextView) v.findViewById(R.id.tVSettingsStep);
		bSettingsSetStepSave = (Button) v.findViewById(R.id.bSettingsSetStepSave);

		// Same label formatting as the picker callback, except that the feet form ends with an
		// extra space here.
		if (selectedUnitsType == Constants.DISTANCE_UNITS_TYPE.METERS) {
			tVSettingsStep.setText(new StringBuilder(String.valueOf(Util.formatOneDigit2Decimals(stepInMetersSelected)))
					.append(" ").append(getString(R.string.settings_short_unit_meters)).toString());
		} else {
			final double totalFoots = Util.convertDistanceUnitsFromTo(stepInMetersSelected,
					Constants.DISTANCE_UNITS_TYPE.METERS, Constants.DISTANCE_UNITS_TYPE.FOOT);
			final long foots = (long) totalFoots;
			final double inches = (totalFoots - foots) * 100;
			tVSettingsStep.setText(new StringBuilder(String.valueOf(Util.formatNoDecimals(foots)))
					.append(getString(R.string.settings_short_unit_foot)).append(" ")
					.append(Util.formatNoDecimals2Digits(inches))
					.append(getString(R.string.settings_short_unit_inches)).append(" ").toString());
		}
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		AsynctaskLoaderSettingsEdit loader = null;
		try {
			JSONObject params = new JSONObject();
			// step_length is read from the field when the loader is restarted, so it carries the
			// value the save click just stored. If building the params throws, the error is
			// printed and null is returned instead of a loader.
			params.put("user_id", User.getActiveUser(getActivity()).getId());
			params.put("step_length", stepInMetersSelected);
			loader = new AsynctaskLoaderSettingsEdit(getActivity(), params);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return loader;
	}

	/**
	 * The server reply is not read; the user already saw the confirmation when tapping save.
	 */
	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {

	}

	@Override
	public void onLoaderReset(Loader<JSONObject> arg0) {

	}

}
