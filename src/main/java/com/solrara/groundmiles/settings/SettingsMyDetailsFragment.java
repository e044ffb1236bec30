/*
 * Shows and edits the user's gender, height, weight and birth year on a settings screen.
 * onCreateView inflates the layout, and initViews fills the labels from the User and the unit
 * choices held by the hosting BaseActivity. Each label opens a picker dialog whose callback writes
 * the chosen value into a field and updates the label. A label still showing the "select" string
 * marks that value as unset. The save handler and onCreateLoader both check for that string, so
 * only set values reach the User object and the request parameters. Saving copies those values
 * into the User, restarts the loader that sends them, and stores the unit choices and the User
 * back on the activity.
 */
package com.solrara.groundmiles.settings;

import android.os.Bundle;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.BaseApplication;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants.DISTANCE_UNITS_TYPE;
import com.solrara.groundmiles.constants.Constants.WEIGHT_UNITS_TYPE;
import com.solrara.groundmiles.main.BupaGroundMilesApp.PARAMETERS;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.model.User.USER_GENDER;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.settings.data.AsynctaskLoaderSettingsEdit;
import com.solrara.groundmiles.settings.utils.HeightNumberPickerDialog;
import com.solrara.groundmiles.settings.utils.HeightNumberPickerDialog.OnValueSelected;
import com.solrara.groundmiles.settings.utils.ListViewDialog;
import com.solrara.groundmiles.settings.utils.ListViewDialog.OnItemSelected;
import com.solrara.groundmiles.settings.utils.WeightNumberPickerDialog;
import com.solrara.groundmiles.settings.utils.WeightNumberPickerDialog.OnWeightSelected;
import com.solrara.groundmiles.settings.utils.YearOfBirthNumberPickerDialog;
import com.solrara.groundmiles.settings.utils.YearOfBirthNumberPickerDialog.OnYearSelected;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsMyDetailsFragment extends SherlockFragment implements
		LoaderCallbacks<JSONObject> {

	/**
	 * Loader id passed to restartLoader on save; onCreateLoader builds one loader for this id.
	 */
	private final int MY_DETAILS_LOADER = 0;
	private TextView tVSettingsGender;
	private TextView tVSettingsHeight;
	private TextView tVSettingsWeight;
	private TextView tVSettingsBirth;
	private Button bSettingsMyDetailsSave;
	/**
	 * The selected-value fields hold the current choices. Height is always in meters and weight in
	 * grams, whatever unit is shown; the unit fields only control display and are stored on the
	 * activity on save.
	 */
	private USER_GENDER genderSelected;
	private DISTANCE_UNITS_TYPE heightSelectedUnitsType;
	private double heightSelectedMeters;
	private double weightSelectedGrams;
	private WEIGHT_UNITS_TYPE weightSelectedUnitsType;
	private int selectedYear;

	public static SettingsMyDetailsFragment newInstance(String title) {
		SettingsMyDetailsFragment fragment = new SettingsMyDetailsFragment();
		return fragment;
	}

	public SettingsMyDetailsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		initVars();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides and disables the action view of the create_join_group item, so that item shows no
		// working control on this screen.
		inflater.inflate(R.menu.menu_fake_to_center, menu);
		MenuItem item = menu.findItem(R.id.create_join_group);
		View view = item.getActionView();
		view.setClickable(false);
		view.setVisibility(View.INVISIBLE);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void initVars() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings_my_details_fragment,
				container, false);
		// initViews must run before initListeners, because the listeners are attached to the views
		// that initViews looks up.
		initViews(v);
		initListeners();
		return v;
	}

	private void initListeners() {
		tVSettingsGender.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] settingsGender = getResources().getStringArray(
						R.array.settings_details_genders);

				final ListViewDialog dialog = new ListViewDialog(
						getActivity(), settingsGender);
				dialog.show();
				dialog.setOnItemSelectedListener(new OnItemSelected() {
					@Override
					public void onItemSelected(int index,
							String value) {
						// Maps the list position straight to the enum ordinal, so the
						// settings_details_genders array must list genders in USER_GENDER
						// declaration order; initViews relies on the same mapping in reverse.
						genderSelected = USER_GENDER.values()[index];
						tVSettingsGender.setText(value);
					}
				});
			}
		});

		tVSettingsHeight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final HeightNumberPickerDialog nPD;
				// A label showing "select" means no height is set yet, so the picker starts at
				// 1.80 meters instead of the stored value.
				if (tVSettingsHeight.getText().toString()
						.equalsIgnoreCase(getString(R.string.settings_select))) {
					nPD = new HeightNumberPickerDialog(getActivity(),
							heightSelectedUnitsType,
							(double) 1.80,
							getResources().getStringArray(
									R.array.settings_height_foot_units),
							getResources().getStringArray(
									R.array.settings_height_inches_units),
							getResources()
									.getInteger(R.integer.km_height_min_first),
							getResources()
									.getInteger(R.integer.km_height_max_first));
				} else {
					nPD = new HeightNumberPickerDialog(getActivity(),
							heightSelectedUnitsType,
							heightSelectedMeters,
							getResources().getStringArray(
									R.array.settings_height_foot_units),
							getResources().getStringArray(
									R.array.settings_height_inches_units),
							getResources()
									.getInteger(R.integer.km_height_min_first),
							getResources()
									.getInteger(R.integer.km_height_max_first));

				}
				nPD.show();
				nPD.setOnValueSelectedListener(new OnValueSelected() {
					@Override
					public void onValueSelected(double value, DISTANCE_UNITS_TYPE type) {
						// Save the selected height in meters.
						heightSelectedMeters = value;
						if (type == DISTANCE_UNITS_TYPE.CENTIMETERS) {
							// Centimeter display converts the stored meters and shows one forced
							// decimal plus the centimeter suffix.
							tVSettingsHeight
									.setText(Util
											.formatOneDecimalForced(Util
													.convertDistanceUnitsFromTo(
															heightSelectedMeters,
															DISTANCE_UNITS_TYPE.METERS,
															DISTANCE_UNITS_TYPE.CENTIMETERS))
											+ " "
											+ getString(R.string.settings_short_unit_centimeters));
						} else {// If foot are selected show foot and inches.
							// Convert heightSelectedMeters to foot.
							double footHeight = Util
									.convertDistanceUnitsFromTo(
											heightSelectedMeters,
											DISTANCE_UNITS_TYPE.METERS, DISTANCE_UNITS_TYPE.FOOT);
							// Get the foot part from the decimal height.
							long foot = (long) footHeight;
							// Get the inches from the decimal height.
							long inches = Math.round((footHeight - foot) * 100);
							tVSettingsHeight
									.setText(Util.formatNoDecimals(foot)
											+ getString(R.string.settings_short_unit_foot)
											+ " "
											+ Util.formatNoDecimals2Digits(inches)
											+ getString(R.string.settings_short_unit_inches));
						}

						// Save the selected height units.
						heightSelectedUnitsType = type;
					}
				});

			}
		});

		tVSettingsWeight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final WeightNumberPickerDialog nPD;
				// No stored weight yet, so the picker starts at 80000.0 grams; otherwise it starts
				// at the stored grams.
				if (tVSettingsWeight.getText().toString()
						.equalsIgnoreCase(getString(R.string.settings_select)))
					nPD = new WeightNumberPickerDialog(getActivity(),
							weightSelectedUnitsType, 80000.0);
				else {
					nPD = new WeightNumberPickerDialog(getActivity(),
							weightSelectedUnitsType, weightSelectedGrams);
				}
				nPD.show();
				nPD.setOnWeightSelectedListener(new OnWeightSelected() {
					@Override
					public void onWeightSelected(double weight,
							WEIGHT_UNITS_TYPE weightUnitsType) {
						weightSelectedGrams = weight;

						if (weightUnitsType == WEIGHT_UNITS_TYPE.KILOGRAMS) {
							// getString needs the fragment to be attached to an activity, so the
							// label is updated only when getActivity() is non-null.
							// weightSelectedGrams is still stored either way.
							if (getActivity() != null)
								tVSettingsWeight.setText(Util
										.formatOneDecimalForced(Util
												.convertWeightUnitsFromTo(
														weightSelectedGrams,
														WEIGHT_UNITS_TYPE.GRAMS,
														WEIGHT_UNITS_TYPE.KILOGRAMS))
										+ " "
										+ getString(R.string.settings_short_unit_kilograms));
						} else {// If pounds are selected convert to pounds with
								// one decimal.
							if (getActivity() != null)
								tVSettingsWeight.setText(Util
										.formatOneDecimalForced(Util
												.convertWeightUnitsFromTo(
														weightSelectedGrams,
														WEIGHT_UNITS_TYPE.GRAMS,
														WEIGHT_UNITS_TYPE.POUNDS))
										+ " "
										+ getString(R.string.settings_short_unit_pounds));
						}
						weightSelectedUnitsType = weightUnitsType;
					}
				});
			}

		});

		tVSettingsBirth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker starts at 1980 unless a year is already shown, in which case it
				// starts at selectedYear.
				int year = 1980;
				String currentyearText = tVSettingsBirth.getText().toString();
				if (!currentyearText.equalsIgnoreCase(getString(R.string.settings_select))) {
					year = selectedYear;
				}
				final YearOfBirthNumberPickerDialog nPD;
				if (tVSettingsBirth.getText().toString()
						.equalsIgnoreCase(getString(R.string.settings_select))) {
					nPD = new YearOfBirthNumberPickerDialog(getActivity(),
							year);
				} else {
					nPD = new YearOfBirthNumberPickerDialog(getActivity(),
							year);
				}
				nPD.show();
				nPD.setOnYearSelectedListener(new OnYearSelected() {
					@Override
					public void onYearSelected(int year) {
						// The year is kept as an int for later pickers and shown as plain text.
						// The save path reads the label text, not this field.
						selectedYear = year;
						tVSettingsBirth.setText(year + "");
					}
				});
			}
		});

		bSettingsMyDetailsSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs a network connection; without one the user sees a no-internet
				// message instead, and nothing is written.
				if (((BaseApplication) getActivity().getApplicationContext())
						.isConnectedToInternet()) {
					User user = (User) ((BaseActivity) getActivity())
							.getSerializableParameter(PARAMETERS.USER);

					if (!tVSettingsBirth.getText().toString()
							.equalsIgnoreCase(getString(R.string.settings_select))) {

						// The birthday is stored as "01-01-" plus the year label, so year 1985
						// becomes "01-01-1985". initViews reads the year back from the last four
						// characters.
						user.setBirthday("01-01-"+tVSettingsBirth.getText().toString());
					}
					if (!tVSettingsWeight.getText().toString()
							.equalsIgnoreCase(getString(R.string.settings_select))) {

						user.setWeight(weightSelectedGrams);
					}
					if (!tVSettingsHeight.getText().toString()
							.equalsIgnoreCase(getString(R.string.settings_select))) {

						user.setHeight(heightSelectedMeters);
					}
					if (!tVSettingsGender.getText().toString()
							.equalsIgnoreCase(getString(R.string.settings_select))) {

						user.setGender(genderSelected);
					}

					// The loader starts only if at least one of the four values is set.
					// restartLoader drops any earlier loader with this id, so onCreateLoader reads
					// the views again on each save.
					if (!tVSettingsBirth.getText().toString()
							.equalsIgnoreCase(getString(R.string.settings_select))
							|| !tVSettingsWeight.getText().toString()
									.equalsIgnoreCase(getString(R.string.settings_select))
							|| !tVSettingsHeight.getText().toString()
									.equalsIgnoreCase(getString(R.string.settings_select))
							|| !tVSettingsGender.getText().toString()
									.equalsIgnoreCase(getString(R.string.settings_select))) {
						getLoaderManager().restartLoader(MY_DETAILS_LOADER,
								null, SettingsMyDetailsFragment.this);
					}

					((BaseActivity) getActivity()).setParameter(
							PARAMETERS.METRIC_WEIGHT, weightSelectedUnitsType);
					((BaseActivity) getActivity()).setParameter(
							PARAMETERS.METRIC_HEIGHT, heightSelectedUnitsType);
					((BaseActivity) getActivity()).setParameter(
							PARAMETERS.USER, user);
					final MessageDialog msgDialog = ((NavDrawerActivity) getActivity())
							.getMessageDialog();
					msgDialog.setMessage(getString(R.string.settings_details_updated));
					msgDialog.setOkButtonClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							msgDialog.dismiss();
							// The OK handler checks the activity because the dialog can outlive
							// the fragment's attachment.
							if (getActivity() != null)
								getActivity().onBackPressed();
						}
					});
					msgDialog.show();
				} else {
					final MessageDialog msgDialog = ((NavDrawerActivity) getActivity())
							.getMessageDialog();
					msgDialog.setMessage(getString(R.string.no_internet));
					msgDialog.setOkButtonClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							msgDialog.dismiss();
							getActivity().onBackPressed();
						}
					});
					msgDialog.show();
				}
			}
		});
	}

	private void initViews(View v) {
		// The activity must already hold a User under PARAMETERS.USER; a missing User makes the
		// next line throw.
		User user = (User) ((BaseActivity) getActivity())
				.getSerializableParameter(PARAMETERS.USER);
		double userWeightGrams = user.getWeight();
		double userHeightMeters = user.getHeight();
		String userBirthday = user.getBirthday();

		// Get the views / widgets from the inflated view.
		tVSettingsGender = (TextView) v.findViewById(R.id.tVSettingsGender);
		tVSettingsHeight = (TextView) v.findViewById(R.id.tVSettingsHeight);
		tVSettingsWeight = (TextView) v.findViewById(R.id.tVSettingsWeight);
		tVSettingsBirth = (TextView) v.findViewById(R.id.tVSettingsBirth);
		bSettingsMyDetailsSave = (Button) v
				.findViewById(R.id.bSettingsMyDetailsSave);

		// Initializing gender textview text and genderSelected.
		USER_GENDER gender = user.getGender();
		// A null gender leaves genderSelected unset. The save path and onCreateLoader use
		// genderSelected only when the label is not "select".
		if (gender == null) {
			tVSettingsGender.setText(getString(R.string.settings_select));
		} else {
			String[] settingsGenders = getResources().getStringArray(
					R.array.settings_details_genders);
			genderSelected = gender;
			// Indexes the string array by enum ordinal, the reverse of the mapping used in the
			// gender picker callback.
			tVSettingsGender.setText(settingsGenders[gender.ordinal()]);
		}

		// A stored height or weight of zero is treated as unset by initHeight and initWeight,
		// which then show "select".
		heightSelectedMeters = userHeightMeters;
		weightSelectedGrams = userWeightGrams;
		heightSelectedUnitsType = (DISTANCE_UNITS_TYPE) ((BaseActivity) getActivity())
				.getSerializableParameter(PARAMETERS.METRIC_HEIGHT);
		// With no stored height unit, FOOT becomes the default and is written back to the activity
		// at once. This keeps the field non-null for the switch in initHeight.
		if (heightSelectedUnitsType == null) {
			heightSelectedUnitsType = DISTANCE_UNITS_TYPE.FOOT;
			((BaseActivity) getActivity()).setParameter(
					PARAMETERS.METRIC_HEIGHT, heightSelectedUnitsType);
		}

		weightSelectedUnitsType = (WEIGHT_UNITS_TYPE) ((BaseActivity) getActivity())
				.getSerializableParameter(PARAMETERS.METRIC_WEIGHT);
		// POUNDS is the default weight unit and is stored the same way. Both unit fields must be
		// set before initHeight and initWeight run.
		if (weightSelectedUnitsType == null) {
			weightSelectedUnitsType = WEIGHT_UNITS_TYPE.POUNDS;

			((BaseActivity) getActivity()).setParameter(
					PARAMETERS.METRIC_WEIGHT, weightSelectedUnitsType);
		}

		initHeight();
		initWeight();

		if (userBirthday != null) {
			// Takes the last four characters as the year, so "01-01-1980" gives substring(6, 10) =
			// "1980". A birthday shorter than four characters, or ending in non-digits, throws
			// here.
			selectedYear = Integer.parseInt(userBirthday.substring(
					userBirthday.length() - 4, userBirthday.length()));
			tVSettingsBirth.setText(selectedYear + "");
		} else {
			tVSettingsBirth.setText(getString(R.string.settings_select));
		}

	}

	private void initWeight() {
		// weightSelectedGrams is in grams.
		if (weightSelectedGrams != 0) {
			// Any unit other than KILOGRAMS falls to the pounds branch, so only kilograms and
			// pounds are shown.
			switch (weightSelectedUnitsType) {
			case KILOGRAMS:
				double weightKilograms = Util.convertWeightUnitsFromTo(
						weightSelectedGrams, WEIGHT_UNITS_TYPE.GRAMS,
						WEIGHT_UNITS_TYPE.KILOGRAMS);
				tVSettingsWeight.setText(Util
						.formatOneDecimalForced(weightKilograms)
						+ " "
						+ getString(R.string.settings_short_unit_kilograms));
				break;
			default:
				double weightPounds = Util.convertWeightUnitsFromTo(
						weightSelectedGrams, WEIGHT_UNITS_TYPE.GRAMS,
						WEIGHT_UNITS_TYPE.POUNDS);
				tVSettingsWeight.setText(Util
						.formatOneDecimalForced(weightPounds)
						+ " "
						+ getString(R.string.settings_short_unit_pounds));
				break;
			}
		} else {
			// Zero grams shows the "select" string. That string is also the marker the picker and
			// save code check for an unset weight.
			tVSettingsWeight.setText(getString(R.string.settings_select));
		}

	}

	private void initHeight() {
		// heightSelectedMeters is in meters.
		if (heightSelectedMeters != 0) {
			// As in the picker callback, every unit other than CENTIMETERS is shown as foot plus
			// inches.
			switch (heightSelectedUnitsType) {
			case CENTIMETERS:
				double heightCentimeters = Util.convertDistanceUnitsFromTo(
						heightSelectedMeters, DISTANCE_UNITS_TYPE.METERS,
						DISTANCE_UNITS_TYPE.CENTIMETERS);
				tVSettingsHeight.setText(Util
						.formatOneDecimalForced(heightCentimeters)
						+ " "
						+ getString(R.string.settings_short_unit_centimeters));
				break;

			default:
				// Convert heightSelectedMeters to foot.
				double dHeightFoot = Util.convertDistanceUnitsFromTo(
						heightSelectedMeters, DISTANCE_UNITS_TYPE.METERS,
						DISTANCE_UNITS_TYPE.FOOT);
				// Get the foot part from the decimal height.
				long lHeightFoot = (long) dHeightFoot;
				// Get the inches from the decimal height.
				double dHeightFootDecimal = (dHeightFoot - lHeightFoot) * 100;
				// Round the Inches.
				long lHeightInches = Math.round(dHeightFootDecimal);
				// Set the new value formated.
				tVSettingsHeight
						.setText(Util.formatNoDecimals(lHeightFoot)
								+ getString(R.string.settings_short_unit_foot)
								+ " "
								+ Util.formatNoDecimals2Digits(lHeightInches)
								+ getString(R.string.settings_short_unit_inches)
								+ " ");
				break;
			}
		} else {
			tVSettingsHeight.setText(getString(R.string.settings_select));
		}
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		JSONObject params;
		try {
			params = new JSONObject();
			// The user id comes from User.getActiveUser, not from the User held in the activity
			// parameters that the save handler edits.
			params.put("user_id", User.getActiveUser(getActivity()).getId());

			if (!tVSettingsBirth.getText().toString()
					.equalsIgnoreCase(getString(R.string.settings_select))) {
				// The birthday is sent in the same "01-01-" plus year form as the one stored on
				// the User, under the key year_of_birth.
				params.put("year_of_birth",  "01-01-"+tVSettingsBirth
						.getText().toString());
			}
			if (!tVSettingsHeight.getText().toString()
					.equalsIgnoreCase(getString(R.string.settings_select))) {
				// Height goes out in meters and weight in grams, whatever unit the labels show.
				params.put("height", heightSelectedMeters);
			}
			if (!tVSettingsWeight.getText().toString()
					.equalsIgnoreCase(getString(R.string.settings_select))) {
				params.put("weight", weightSelectedGrams);
			}
			if (!tVSettingsGender.getText().toString()
					.equalsIgnoreCase(getString(R.string.settings_select))) {
				// Gender is sent as "F" for FEMALE and "M" for every other value. This is reached
				// only when the label is not "select", so genderSelected has been set by initViews
				// or the picker.
				if (genderSelected.equals(USER_GENDER.FEMALE)) {
					params.put("gender", "F");
				} else {
					params.put("gender", "M");
				}
			}

			return new AsynctaskLoaderSettingsEdit(getActivity(), params);
		} catch (JSONException e) {
			e.printStackTrace();
			// If a parameter cannot be put into the JSON object, the stack trace is printed and no
			// loader is returned.
			return null;
		}

	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {

	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {

	}
}
