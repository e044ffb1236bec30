/*
 * Shows a global distance total on one page of the motivation pager. newInstance stores the miles
 * value in the fragment arguments, onCreate reads it back into a field, and onCreateView inflates
 * the layout and fills two text views. Both the number text and the message text follow the user's
 * distance-unit preference. In the kilometers case the stored miles are converted before
 * formatting, and any other unit uses the miles text.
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

public class GlobalChallengeFragment extends Fragment {
	/**
	 * Global distance in miles, read from the arguments in onCreate. It stays in miles and is
	 * converted only for display.
	 */
	private double miles;

	private TextView tVGlobalChallengeMiles;
	private TextView tVGlobalChallengeMessage;

	/**
	 * The value travels through the arguments Bundle so the framework can recreate the fragment
	 * with the same value, for example after a configuration change.
	 */
	public static GlobalChallengeFragment newInstance(double miles) {
		GlobalChallengeFragment f = new GlobalChallengeFragment();

		// Supply fragment arguments
		Bundle args = new Bundle();
		args.putDouble("miles", miles);

		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, because initViews reads miles.
		initVars();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.global_challenge_fragment,
				container, false);
		initViews(v);
		initListeners();
		return v;
	}

	private void initVars() {
		miles = getArguments().getDouble("miles");
	}

	@SuppressWarnings("deprecation")
	private void initViews(View v) {
		tVGlobalChallengeMiles = (TextView) v
				.findViewById(R.id.tVGlobalChallengeMiles);
		// The preference is read once and used by both switches, so the number and the message
		// always show the same unit.
		Constants.DISTANCE_UNITS_TYPE metrics = Util
				.getMetricTypePreference(getActivity());
		switch (metrics) {
		case KILOMETERS:
			SpannableString stringKilometers = new SpannableString(
					getString(
							R.string.global_challenge_kilometers,
							Util.formatMiles(Util
									.convertDistanceUnitsFromTo(
											miles,
											Constants.DISTANCE_UNITS_TYPE.MILES,
											Constants.DISTANCE_UNITS_TYPE.KILOMETERS))));
			// The resource string must contain a newline. The span triples the size of the number
			// line before the first newline and leaves the caption after it at normal size.
			stringKilometers.setSpan(new RelativeSizeSpan(3f), 0,
					stringKilometers.toString().indexOf("\n"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tVGlobalChallengeMiles.setText(stringKilometers);
			break;
		case MILES:
		// MILES and any other unit share this branch, and no conversion is done here.
		default:
			SpannableString stringMiles = new SpannableString(
					getString(R.string.global_challenge_miles,
							Util.formatMiles(miles)));
			stringMiles.setSpan(new RelativeSizeSpan(3f), 0, stringMiles
					.toString().indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tVGlobalChallengeMiles.setText(stringMiles);
			break;
		}

		tVGlobalChallengeMessage = (TextView) v
				.findViewById(R.id.tVGlobalChallengeMessage);
		// This second switch picks the caption that matches the unit chosen for the number above.
		switch (metrics) {
		case KILOMETERS:
			tVGlobalChallengeMessage
					.setText(R.string.global_challenge_message_kilometers);
			break;
		case MILES:
		default:
			tVGlobalChallengeMessage
					.setText(R.string.global_challenge_message_miles);
			break;
		}
	}

	private void initListeners() {
	}

}
