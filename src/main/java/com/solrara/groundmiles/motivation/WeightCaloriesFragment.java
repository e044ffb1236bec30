/*
 * Shows yesterday's steps and an estimate of the calories burnt on one pager page. newInstance
 * stores the step count in the arguments. onCreate derives a distance and a calorie figure from
 * it, and onCreateView puts the steps and calories into two text views with the number lines
 * enlarged.
 */
package com.solrara.groundmiles.motivation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.util.Util;

public class WeightCaloriesFragment extends Fragment {

	private int steps;
	private double miles;
	/**
	 * Estimated calories as a whole number, at 100 per mile.
	 */
	private int calories;

	private TextView tVWeightCaloriesSteps;
	private TextView tVWeightCaloriesCalsBurnt;

	public static WeightCaloriesFragment newInstance(int steps) {
		WeightCaloriesFragment f = new WeightCaloriesFragment();

		// Supply fragment arguments
		Bundle args = new Bundle();
		args.putInt("steps", steps);

		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVars();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.weightcalories_fragment, container,
				false);
		initViews(v);
		initListeners();
		return v;
	}

	/**
	 * Runs in onCreate, and it uses getActivity() for both the unit preference and the step
	 * conversion.
	 */
	private void initVars() {
		Constants.DISTANCE_UNITS_TYPE userDefaultunit = Util
				.getMetricTypePreference(getActivity());

		steps = getArguments().getInt("steps");

		// The distance is requested in the user's preferred unit, so the kilometers case is
		// converted back to miles below before the calorie formula.
		miles = Util.convertStepsToDistance(getActivity(), steps,
				userDefaultunit);

		if (userDefaultunit == Constants.DISTANCE_UNITS_TYPE.KILOMETERS) {
			miles = Util
					.convertDistanceUnitsFromTo(
							miles,
							Constants.DISTANCE_UNITS_TYPE.KILOMETERS,
							Constants.DISTANCE_UNITS_TYPE.MILES);
		}

		// 100 calories per mile, truncated toward zero: 2.5 miles gives 250, and 3.456 miles gives
		// 345.
		calories = (int) (miles * 100);
	}

	@SuppressWarnings("deprecation")
	private void initViews(View v) {
		tVWeightCaloriesSteps = (TextView) v
				.findViewById(R.id.tVWeightCaloriesSteps);
		tVWeightCaloriesCalsBurnt = (TextView) v
				.findViewById(R.id.tVWeightCaloriesCalsBurnt);

		SpannableString stringSteps = new SpannableString(getString(
				R.string.weightcalories_steps, steps));
		// Only the text before the first newline is tripled in size, so both resource strings must
		// contain a newline.
		stringSteps.setSpan(new RelativeSizeSpan(3f), 0,
				stringSteps.toString().indexOf("\n"),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString stringCals = new SpannableString(getString(
				R.string.weightcalories_cals_burnt, Util.formatCalories(calories)));
		stringCals.setSpan(new RelativeSizeSpan(3f), 0, stringCals.toString()
				.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tVWeightCaloriesSteps.setText(stringSteps);
		tVWeightCaloriesCalsBurnt.setText(stringCals);
	}

	private void initListeners() {
	}
}
