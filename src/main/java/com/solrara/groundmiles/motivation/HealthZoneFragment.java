/*
 * Shows yesterday's distance on one pager page and compares it with today's distance so far. The
 * miles value passes through the fragment arguments into a field in onCreate. initViews then
 * formats it in the user's preferred unit and picks one of two messages. Today's distance comes
 * from the step count held by the host activity, so the host must be a NavDrawerActivity.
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
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.Util;

public class HealthZoneFragment extends Fragment {

	/**
	 * Yesterday's distance in miles, as passed to newInstance and read back in onCreate.
	 */
	private double miles;

	private TextView tVHealthZoneMiles;
	private TextView tVHealthZoneMessage;

	public static HealthZoneFragment newInstance(double miles) {
		HealthZoneFragment f = new HealthZoneFragment();

		// Supply fragment arguments
		Bundle args = new Bundle();
		args.putDouble("miles", miles);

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
		View v = inflater.inflate(R.layout.health_zone_fragment, container,
				false);
		initViews(v);
		initListeners();
		return v;
	}

	private void initVars() {
		miles = getArguments().getDouble("miles");
	}

	@SuppressWarnings("deprecation")
	private void initViews(View v) {
		tVHealthZoneMiles = (TextView) v.findViewById(R.id.tVHealthZoneMiles);
		tVHealthZoneMessage = (TextView) v
				.findViewById(R.id.tVHealthZoneMessage);

		// KILOMETERS converts the stored miles before formatting, and every other preference falls
		// through to the miles string.
		switch (Util.getMetricTypePreference(getActivity())) {
		case KILOMETERS:
			SpannableString stringKilometers = new SpannableString(
					getString(
							R.string.health_zone_kilometers,
							Util.formatMiles(Util
									.convertDistanceUnitsFromTo(
											miles,
											Constants.DISTANCE_UNITS_TYPE.MILES,
											Constants.DISTANCE_UNITS_TYPE.KILOMETERS))));
			// Only the text before the first newline is tripled in size, so the resource string
			// needs a newline.
			stringKilometers.setSpan(new RelativeSizeSpan(3f), 0,
					stringKilometers.toString().indexOf("\n"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tVHealthZoneMiles.setText(stringKilometers);
			break;
		case MILES:
		default:
			SpannableString stringMiles = new SpannableString(
					getString(R.string.health_zone_miles,
							Util.formatMiles(miles)));
			stringMiles.setSpan(new RelativeSizeSpan(3f), 0, stringMiles
					.toString().indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tVHealthZoneMiles.setText(stringMiles);
			break;
		}

		// Get today's distance
		double todayDistanceMiles = Util
				.convertStepsToDistance(getActivity(), ((NavDrawerActivity) getActivity()).getmStepValue(), Constants.DISTANCE_UNITS_TYPE.MILES);

		// Today must beat yesterday by at least 7 percent. With 2.0 miles yesterday the bar is
		// 2.14, so 2.2 miles today shows the "more" message and 2.1 shows "less". With zero miles
		// yesterday, any distance today, including zero, passes.
		if (todayDistanceMiles >= 1.07 * miles) {
			tVHealthZoneMessage.setText(R.string.health_zone_message_more);
		} else {
			tVHealthZoneMessage.setText(R.string.health_zone_message_less);
		}
	}

	private void initListeners() {
	}
}
