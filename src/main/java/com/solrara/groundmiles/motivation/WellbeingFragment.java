/*
 * Shows yesterday's distance on the wellbeing page of the pager. The miles value travels through
 * the fragment arguments to a field in onCreate. initViews formats it in miles, or converts it
 * first when the user prefers kilometers.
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

public class WellbeingFragment extends Fragment {

	/**
	 * Distance in miles, as given by the adapter. It is converted only for display.
	 */
	private double miles;

	private TextView tVWellbeingMiles;

	public static WellbeingFragment newInstance(double miles) {
		WellbeingFragment f = new WellbeingFragment();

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
		View v = inflater.inflate(R.layout.wellbeing_fragment, container,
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
		tVWellbeingMiles = (TextView) v.findViewById(R.id.tVWellbeingMiles);

		// Only KILOMETERS converts the value, while MILES and any other preference share the miles
		// string.
		switch (Util.getMetricTypePreference(getActivity())) {
		case KILOMETERS:
			SpannableString stringKilometers = new SpannableString(
					getString(
							R.string.wellbeing_kilometers,
							Util.formatMiles(Util
									.convertDistanceUnitsFromTo(
											miles,
											Constants.DISTANCE_UNITS_TYPE.MILES,
											Constants.DISTANCE_UNITS_TYPE.KILOMETERS))));
			// On this page the number line before the first newline is drawn 3.5 times larger,
			// more than the 3 used on the other pages. The resource string must contain a newline.
			stringKilometers.setSpan(new RelativeSizeSpan(3.5f), 0,
					stringKilometers.toString().indexOf("\n"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tVWellbeingMiles.setText(stringKilometers);
			break;
		case MILES:
		default:
			SpannableString stringMiles = new SpannableString(
					getString(R.string.wellbeing_miles, Util.formatMiles(miles)));
			stringMiles.setSpan(new RelativeSizeSpan(3.5f), 0, stringMiles
					.toString().indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tVWellbeingMiles.setText(stringMiles);
			break;
		}

	}

	private void initListeners() {
	}
}
