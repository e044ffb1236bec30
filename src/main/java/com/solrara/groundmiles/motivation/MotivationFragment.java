/*
 * Hosts the motivation pager, which needs yesterday's totals for the user and the global totals
 * before it can show anything. initData shows the host's loading dialog and restarts loader 0 with
 * the user id and yesterday's date. onCreateLoader turns those arguments into JSON parameters for
 * MotivationLoader. onLoadFinished dismisses the dialog, then either reports an error and opens
 * the drawer, or parses the numbers into a Bundle for a four-page adapter. Several steps cast
 * getActivity() to NavDrawerActivity, so the host must be that class.
 */
package com.solrara.groundmiles.motivation;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.motivation.data.MotivationLoader;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.DateUtils;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.TrackingUtils;
import com.solrara.groundmiles.util.Util;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MotivationFragment extends SherlockFragment implements
		LoaderManager.LoaderCallbacks<JSONObject> {

	private ViewPager vPMotivationPager;
	private CirclePageIndicator pIMotivationFragment;

	private MotivationPagerAdapter adapter;

	public static MotivationFragment newInstance(final String title) {
		MotivationFragment f = new MotivationFragment();

		return f;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu below is not invoked for this fragment.
		setHasOptionsMenu(true);
		initVars();
	}

	/**
	 * Faking to center the title in the actionbar
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fake_to_center, menu);

		// The item stays in the menu and keeps its place in the action bar, but its view is hidden
		// and ignores taps.
		MenuItem item = menu.findItem(R.id.create_join_group);

		View view = item.getActionView();

		view.setClickable(false);
		view.setVisibility(View.INVISIBLE);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.motivation_fragment, container,
				false);
		initViews(v);
		initListeners();
		// Runs on every view creation, so coming back to this fragment fetches the data again.
		initData();
		return v;
	}

	private void initVars() {
	}

	private void initViews(View v) {
		vPMotivationPager = (ViewPager) v.findViewById(R.id.vPMotivationPager);
		pIMotivationFragment = (CirclePageIndicator) v
				.findViewById(R.id.pIMotivationFragment);
	}

	private void initListeners() {
	}

	/**
	 * The loading dialog shown here is dismissed as the first step of onLoadFinished, before any
	 * parsing.
	 */
	private void initData() {
		((NavDrawerActivity) getActivity()).showLoadingDialog();
		User user = User.getActiveUser(getActivity());
		Calendar cal = Calendar.getInstance();
		// Moves the date back one day so the request asks for yesterday's totals.
		cal.add(Calendar.DATE, -1);
		Bundle args = new Bundle();
		args.putString("user_id", user.getId());
		args.putString("day", DateUtils.standarDateFormat.format(cal.getTime()));
		// Unlike initLoader, restartLoader discards any earlier loader with id 0 and starts a new
		// one with these arguments, so an old result is not reused.
		getLoaderManager().restartLoader(0, args, this);
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		JSONObject params = new JSONObject();
		try {
			// A JSONException here is only logged, and the loader still receives whatever was put
			// into params.
			params.put("user_id", args.getString("user_id"));
			params.put("day", args.getString("day"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new MotivationLoader(getActivity(), params);
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject response) {
		try {
			((NavDrawerActivity) getActivity()).dismissLoadingDialog();
			// A null response is treated as a server failure: the error dialog is shown and the
			// navigation drawer is opened.
			if (response == null) {
				MessageDialog msgDialog = ((NavDrawerActivity) getActivity())
						.getMessageDialog();
				msgDialog
						.setMessage(getString(R.string.error_message_motivation_server));
				msgDialog.show();

				((NavDrawerActivity) getActivity()).openDrawer();
			} else {

				// These zeros stay in place for any block whose responseErrorCode is not 0, so the
				// pager still appears, showing zeros for that part.
				double milesYesterday = 0.0;
				int stepsYesterday = 0;
				double milesGlobal = 0.0;

				// Parse JSON /////////////////////////////////////////////////////////

				// Yesterday
				if (response.getJSONObject("user_data") != null) {
					// org.json's getJSONObject throws JSONException when the key is absent. That
					// jumps to the catch below, which shows the same error as a null response.
					if (response.getJSONObject("user_data").getInt(
							"responseErrorCode") == 0) {
						int steps = response.getJSONObject("user_data")
								.getJSONObject("data").getInt("total_steps");
						double distanceMiles = response.getJSONObject(
								"user_data").getJSONObject("data").getDouble(
								"total_distance");
						// The server's total_distance is treated as meters and converted, so the
						// adapter and pages always receive miles.
						milesYesterday = Util.convertDistanceUnitsFromTo(
								distanceMiles, Constants.DISTANCE_UNITS_TYPE.METERS,
								Constants.DISTANCE_UNITS_TYPE.MILES);
						stepsYesterday = steps;
					}
				}

				// Global
				if (response.getJSONObject("global_totals") != null) {
					if (response.getJSONObject("global_totals").getInt(
							"responseErrorCode") == 0) {
						double globalDistance = response.getJSONObject(
								"global_totals").getJSONObject("data")
								.getDouble("total_distance");
						milesGlobal = Util.convertDistanceUnitsFromTo(
								globalDistance, Constants.DISTANCE_UNITS_TYPE.METERS,
								Constants.DISTANCE_UNITS_TYPE.MILES);
					}
				}

				final Bundle args = new Bundle();
				args.putDouble("milesYesterday", milesYesterday);
				args.putInt("stepsYesterday", stepsYesterday);
				args.putDouble("milesGlobal", milesGlobal);

				// The child fragment manager is used because the pages are nested inside this
				// fragment. Each finished load builds a new adapter that replaces the previous
				// one.
				adapter = new MotivationPagerAdapter(getChildFragmentManager(),
						args);
				vPMotivationPager.setAdapter(adapter);
				pIMotivationFragment.setViewPager(vPMotivationPager);
				// Starts the pager on page 0, the health zone page.
				pIMotivationFragment.setCurrentItem(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MessageDialog msgDialog = ((NavDrawerActivity) getActivity())
					.getMessageDialog();
			msgDialog
					.setMessage(getString(R.string.error_message_motivation_server));
			msgDialog.show();

			((NavDrawerActivity) getActivity()).openDrawer();
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume records the section event and the screen view with the analytics and Flurry
		// trackers.
		TrackingUtils
				.GoogleAnalyticsTracker(getActivity(),
						R.string.ga_category_ui, R.string.ga_action_ui_section,
						R.string.ga_label_ui_section_motivational);
		TrackingUtils.GoogleAnalyticsScreen(getActivity(),
				R.string.ga_screen_motivation);
		TrackingUtils.FlurryTrackEvent(getActivity(),
				R.string.ga_label_ui_section_motivational);
	}
}
