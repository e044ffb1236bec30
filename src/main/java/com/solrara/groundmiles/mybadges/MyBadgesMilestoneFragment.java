/*
 * Fetches a user's milestone progress and shows it in three paged carousels: total distance, daily
 * goals and weekly goals. onCreate starts a loader for the user held by the host activity and
 * today's date, and shows a loading dialog. onLoadFinished parses the reply into the shared
 * milestones field, sets milestonesLoaded and calls updateData, which fills each adapter and jumps
 * each pager to the page matching the user's distance. The view may be rebuilt while the fragment
 * lives, so onCreateView calls updateData again when data has already arrived. Each pager has left
 * and right arrows that step one page and are hidden at the ends.
 */
package com.solrara.groundmiles.mybadges;

import android.os.Bundle;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.Milestone;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.mybadges.data.AsynctaskLoaderGetMilestones;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.DateUtils;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBadgesMilestoneFragment extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject> {
	
	/**
	 * Loader id used by initVars to start the request and by the switch statements in
	 * onCreateLoader and onLoadFinished to route it.
	 */
	private static final int GET_MILESTONES = 0;

	//UI Views
	private ViewPager vPMilestonesTotal; 
	private ViewPager vPMilestonesDaily;
	private ViewPager vPMilestonesWeekly;
	private ImageView iVLeftTotal; 
	private ImageView iVRightTotal;
	private ImageView iVLeftDaily;
	private ImageView iVRightDaily;
	private ImageView iVLeftWeekly;
	private ImageView iVRightWeekly;
	private TextView tvTotalDistance;
	
	//Data vars
	private Milestone milestones = new Milestone();
	/**
	 * Only a successful load sets this. It lets onCreateView refill a newly built view from the
	 * data already held, without fetching again.
	 */
	private boolean milestonesLoaded = false;
	/**
	 * All three adapters are rebuilt on every onCreateView and share the child fragment manager.
	 * updateData must run after initViews, or the adapters are not yet set.
	 */
	private MyBadgesMilestoneAdapter mTotalAdapter;
	private MyBadgesMilestoneAdapter mDailyAdapter;
	private MyBadgesMilestoneAdapter mWeeklyAdapter;
	
	/**
	 * Returns a fragment with no argument bundle. Everything it needs comes from the host activity
	 * in initVars.
	 */
	public static MyBadgesMilestoneFragment newInstance(String title) {
		MyBadgesMilestoneFragment f = new MyBadgesMilestoneFragment();
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading starts here, once per fragment instance, rather than in onCreateView, so
		// rebuilding the view does not trigger another request.
		initVars();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_badges_milestone_fragment, container, false);
		initViews(v);
		initListeners();
		if (milestonesLoaded) {
			updateData();
		}
		return v;
	}
	
	/**
	 * Initialize variables
	 */
	private void initVars() {
		// The host activity must be a BaseActivity holding a User under this key, and later a
		// NavDrawerActivity for the dialogs. Otherwise a cast or getId fails.
		User user = (User)((BaseActivity)getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
		Bundle args = new Bundle(); 
		args.putString("userId", user.getId());
		// These bundle keys must match the ones read back in onCreateLoader.
		args.putString("day", DateUtils.getTodaysDate());
		((NavDrawerActivity)getActivity()).showLoadingDialog();
		// restartLoader drops any loader already running under this id, so each call makes a fresh
		// request instead of reusing a cached result.
		getLoaderManager().restartLoader(GET_MILESTONES, args, this);
	}
	
	/**
	 * Initialize the views
	 * @param v
	 */
	private void initViews(View v) {
		//Initialize the View Pagers
		vPMilestonesTotal = (ViewPager) v.findViewById(R.id.vPMilestonesTotal);
		vPMilestonesDaily = (ViewPager) v.findViewById(R.id.vPMilestonesDaily);
		vPMilestonesWeekly = (ViewPager) v.findViewById(R.id.vPMilestonesWeekly);
		
		//Setup the adapters
		mTotalAdapter = new MyBadgesMilestoneAdapter(getChildFragmentManager(), MyBadgesMilestoneAdapter.MILESTONE_TYPE.TOTAL);
		mDailyAdapter = new MyBadgesMilestoneAdapter(getChildFragmentManager(), MyBadgesMilestoneAdapter.MILESTONE_TYPE.DAILY);
		mWeeklyAdapter = new MyBadgesMilestoneAdapter(getChildFragmentManager(), MyBadgesMilestoneAdapter.MILESTONE_TYPE.WEEKLY);
		vPMilestonesTotal.setAdapter(mTotalAdapter);
		vPMilestonesDaily.setAdapter(mDailyAdapter);
		vPMilestonesWeekly.setAdapter(mWeeklyAdapter);
		
		//Initialize buttons for the view pagers
		iVLeftTotal = (ImageView) v.findViewById(R.id.iVLeftTotal);
		iVRightTotal = (ImageView) v.findViewById(R.id.iVRightTotal);
		iVLeftDaily = (ImageView) v.findViewById(R.id.iVLeftDaily);
		iVRightDaily = (ImageView) v.findViewById(R.id.iVRightDaily);
		iVLeftWeekly = (ImageView) v.findViewById(R.id.iVLeftWeekly);
		iVRightWeekly = (ImageView) v.findViewById(R.id.iVRightWeekly);
		
		// Pagers open on page 0, so only the left arrows need hiding here. The right arrows keep
		// the visibility set in the layout.
		iVLeftTotal.setVisibility(View.INVISIBLE);
		iVLeftDaily.setVisibility(View.INVISIBLE);
		iVLeftWeekly.setVisibility(View.INVISIBLE);
		
		tvTotalDistance = (TextView) v.findViewById(R.id.tvTotalDistance);
		// Only KILOMETERS gives the kilometre label. Any other value, including a missing
		// parameter, falls back to miles.
		Constants.DISTANCE_UNITS_TYPE type = (Constants.DISTANCE_UNITS_TYPE)((BaseActivity)getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.METRIC_TYPE);
		String unitsLabel;
		if (type == Constants.DISTANCE_UNITS_TYPE.KILOMETERS) {
			unitsLabel = getString(R.string.units_kilometers_shortname);
		} else {
			unitsLabel = getString(R.string.units_miles_shortname);
		}
		String totalDistance = String.format(getString(R.string.badges_fragment_milestone_total), unitsLabel);
		tvTotalDistance.setText(totalDistance);
	}
	
	/**
	 * Initialize the listeners
	 */
	private void initListeners() {
		vPMilestonesTotal.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Arrow visibility is recomputed on every selection. With 5 pages, page 0 hides
				// the left arrow, page 4 hides the right one, and pages 1 to 3 show both.
				if (position == 0) {
					iVLeftTotal.setVisibility(View.INVISIBLE);
					iVRightTotal.setVisibility(View.VISIBLE);
				} else if (position == mTotalAdapter.getCount()-1) {
					iVLeftTotal.setVisibility(View.VISIBLE);
					iVRightTotal.setVisibility(View.INVISIBLE);
				} else {
					iVLeftTotal.setVisibility(View.VISIBLE);
					iVRightTotal.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		vPMilestonesDaily.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					iVLeftDaily.setVisibility(View.INVISIBLE);
					iVRightDaily.setVisibility(View.VISIBLE);
				} else if (position == mDailyAdapter.getCount()-1) {
					iVLeftDaily.setVisibility(View.VISIBLE);
					iVRightDaily.setVisibility(View.INVISIBLE);
				} else {
					iVLeftDaily.setVisibility(View.VISIBLE);
					iVRightDaily.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		vPMilestonesWeekly.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					iVLeftWeekly.setVisibility(View.INVISIBLE);
					iVRightWeekly.setVisibility(View.VISIBLE);
				} else if (position == mWeeklyAdapter.getCount()-1) {
					iVLeftWeekly.setVisibility(View.VISIBLE);
					iVRightWeekly.setVisibility(View.INVISIBLE);
				} else {
					iVLeftWeekly.setVisibility(View.VISIBLE);
					iVRightWeekly.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		iVLeftTotal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ViewPager clamps the index to the adapter's range, so stepping before page 0 or
				// past the last page leaves the pager where it is.
				vPMilestonesTotal.setCurrentItem(vPMilestonesTotal.getCurrentItem()-1);
			}
		});
		
		iVRightTotal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vPMilestonesTotal.setCurrentItem(vPMilestonesTotal.getCurrentItem()+1);
			}
		});
		
		iVLeftDaily.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vPMilestonesDaily.setCurrentItem(vPMilestonesDaily.getCurrentItem()-1);
			}
		});
		
		iVRightDaily.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vPMilestonesDaily.setCurrentItem(vPMilestonesDaily.getCurrentItem()+1);
			}
		});
		
		iVLeftWeekly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vPMilestonesWeekly.setCurrentItem(vPMilestonesWeekly.getCurrentItem()-1);
			}
		});
		
		iVRightWeekly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vPMilestonesWeekly.setCurrentItem(vPMilestonesWeekly.getCurrentItem()+1);
			}
		});
	}

	/*****************************************************
	 * DATA
	 *****************************************************/
	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		JSONObject jParams;
		// An unknown id, or a JSONException while building the request, falls through and returns
		// null.
		switch (id) {
		case GET_MILESTONES: 
			try {
				jParams = new JSONObject()
						.put("userId", args.getString("userId"))
						.put("day", args.getString("day"));
				return new AsynctaskLoaderGetMilestones(getActivity(), jParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject responseData) {
		((NavDrawerActivity)getActivity()).dismissLoadingDialog();
		// The loader is destroyed once its result is handled, so the LoaderManager will not
		// deliver the same result again when the fragment is recreated.
		int id = loader.getId();
		getLoaderManager().destroyLoader(loader.getId());
		switch (id) {
		case GET_MILESTONES:
			try {
				// Success needs a non-null reply whose responseErrorCode is 0. A missing key
				// throws JSONException and reaches the same error dialog in the catch block.
				// Milestones are parsed from data.user.
				if (responseData !=null && responseData.getInt("responseErrorCode") == 0) {
					milestones = Milestone.parseMilestones(
							responseData.getJSONObject("data").getJSONObject("user"));
					milestonesLoaded = true;
					updateData();
				} else {
					MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
					msgDialog.setMessage(getString(R.string.error_message_badges_server));
					msgDialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
				msgDialog.setMessage(getString(R.string.error_message_badges_server));
				msgDialog.show();
			}
			break;
		}
	}
	
	/**
	 * Update the data
	 */
	private void updateData() {
		//Daily milestones
		double amountToWorkWith = Util.convertDistanceUnitsFromTo(milestones.getDailyGoalsReached(), Constants.DISTANCE_UNITS_TYPE.METERS, Constants.DISTANCE_UNITS_TYPE.KILOMETERS);
		// Each carousel has its own delta (daily 10, weekly 50, total 25). Three times delta, in
		// kilometres, is the span of one page.
		double delta = 10.0;
		// Integer division by three times delta picks the page: 65 km with delta 10 give 65 / 30 =
		// page 2. The cast applies to the amount before dividing, so fractions are dropped first.
		int position = (int)amountToWorkWith/((int)delta*3);
		// Each adapter receives the whole Milestone, and the type given at construction picks
		// which goals it shows.
		mDailyAdapter.updateData(milestones);
		// Math.min caps the computed page at the last one. With 4 daily pages, 200 km give 200 /
		// 30 = 6, which is capped to page 3.
		vPMilestonesDaily.setCurrentItem(Math.min(position, mDailyAdapter.getCount()-1));
		
		amountToWorkWith = Util.convertDistanceUnitsFromTo(milestones.getWeeklyGoalsReached(), Constants.DISTANCE_UNITS_TYPE.METERS, Constants.DISTANCE_UNITS_TYPE.KILOMETERS);
		delta = 50;
		// Weekly divisor is 150, so 320 km give page 2.
		position = (int)amountToWorkWith/((int)delta*3);
		mWeeklyAdapter.updateData(milestones);
		vPMilestonesWeekly.setCurrentItem(Math.min(position, mWeeklyAdapter.getCount()-1));
		
		amountToWorkWith = milestones.getTotalDistance();
		amountToWorkWith = Util.convertDistanceUnitsFromTo(amountToWorkWith, Constants.DISTANCE_UNITS_TYPE.METERS, Constants.DISTANCE_UNITS_TYPE.KILOMETERS);
		// The total divisor is 75, so 160 km of total distance give 160 / 75 = page 2.
		delta = 25;
		position = (int)amountToWorkWith/((int)delta*3);
		mTotalAdapter.updateData(milestones);
		vPMilestonesTotal.setCurrentItem(Math.min(position, mTotalAdapter.getCount()-1));
	}

	/**
	 * Nothing to release here, because onLoadFinished destroys the loader and no reference to its
	 * data is kept apart from the parsed milestones.
	 */
	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {}
}
