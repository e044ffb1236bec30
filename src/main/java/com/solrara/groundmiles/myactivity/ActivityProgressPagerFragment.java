/*
 * Shows the user's daily or weekly activity in a swipeable pager, with a distance total in the
 * action bar and a popup breakdown of totals. On creation it loads the days stored in the local
 * database, then requests fresh data through a loader when a network is connected, merging today's
 * local record into the server list before showing and saving it. A radio pair switches between
 * daily and weekly views; weekly results are cached until another date is picked from the
 * title-bar date picker, which asks the server for that specific day or week. All loader results
 * come back through onLoadFinished, which fills the pager, stores user and totals in application
 * parameters, broadcasts today's step counts and may offer a goal change once. Two handlers carry
 * the totals-bar refresh and the move to the goal screen.
 */
package com.solrara.groundmiles.myactivity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.BaseApplication;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.db.DBAdapter;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.ActivityProgress;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.myactivity.data.AsynctaskLoaderGetUserActivityData;
import com.solrara.groundmiles.myactivity.data.AsynctaskLoaderGetUserSpecificDayActivityData;
import com.solrara.groundmiles.myactivity.data.AsynctaskLoaderGetUserWeeklyActivityData;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.DateUtils;
import com.solrara.groundmiles.util.LoadingDialog;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.TrackingUtils;
import com.solrara.groundmiles.util.Util;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityProgressPagerFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<JSONObject>{
	
	//SERVER LOADERS ID'S
	private final int LOADER_GET_ACTIVITY_USER_DATA = 0;
	/**
	 * The three loader IDs are used both to start requests and to pick the branch in
	 * onCreateLoader and onLoadFinished, so they must stay distinct.
	 */
	private final int LOADER_GET_WEEKLY_ACTIVITY_USER_DATA = 1;
	private final int LOADER_GET_SPECIFIC_DAY_ACTIVITY_USER_DATA = 2;
	
	/**
	 * Result of needToShowDialog, which picks the goal-change dialog to show, if any.
	 */
	private enum GOAL_STATUS{
		OVER_GOAL,
		UNDER_GOAL,
		NOTHING_ESPECIAL
	}
	
	private ViewPager mPager;
	private ActivityProgressPagerAdapter mPagerAdapter;
	/**
	 * Daily entries backing the pager, from the local database or from the last successful server
	 * response; null if the database read failed.
	 */
	private JSONArray dailyItems;
	/**
	 * Cache of the last weekly response; reused by getUserWeeklyActivityData and cleared when the
	 * picker moves to a different date.
	 */
	private JSONArray weeklyItems;
	
	private RelativeLayout rlActivityProgressNoData;	
	private RadioButton rBActivityProgressTypeDaily;
	private RadioButton rBActivityProgressTypeWeekly;
	private TextView absTotalTitle;
	private TextView absTotalValue;
	
	private LinearLayout rlActivityProgresPopUp;
	private TextView tVMyActivityProgressPopUpTotalDistanceValue;
	private TextView tVMyActivityProgressPopUpTotalDistanceName;
	private TextView tVMyActivityProgressPopUpTotalStepsValue;
	private TextView tVMyActivityProgressPopUpTotalActiveValue;
	private TextView tVMyActivityProgressPopUpTotalActiveName;
	private TextView tVMyActivityProgressPopUpTotalWalkValue;
	private TextView tVMyActivityProgressPopUpTotalWalkName;
	private TextView tVMyActivityProgressPopUpTotalRunValue;
	private TextView tVMyActivityProgressPopUpTotalRunName;
	private View vActivityProgressBackground;
	
	/**
	 * Date currently shown, in DateUtils.standarDateFormat form; it is sent as the "day" request
	 * parameter and seeds the date picker.
	 */
	private String currentDateShowing;
	
	private LoadingDialog loadingDialog;
	
	private User user;
	
	private ABSTitleListener absTitleListener;
	
	public static ActivityProgressPagerFragment newInstance(String title){  
		ActivityProgressPagerFragment f = new ActivityProgressPagerFragment();  
        return f;  
    }
	
	/**
	 * Must run before getUserActivityData in onCreate, because that method reads
	 * currentDateShowing and user, and before initViews, which builds the adapter from dailyItems.
	 */
	private void initVars(){
		currentDateShowing = DateUtils.getTodaysDate();
		loadingDialog = new LoadingDialog(getActivity());
		// The loading dialog cannot be dismissed by the user; it is closed only when a weekly or
		// specific-day load finishes.
		loadingDialog.setDismissable(false);
		if(getActivity() != null)
			user = ((NavDrawerActivity)getActivity()).getUser_2();
		// Any failure reading the database leaves dailyItems null, which initViews and the daily
		// radio button check for.
		try {
			dailyItems = DBAdapter.getAllDaysActivityProgress(((BupaGroundMilesApp)getActivity().getApplication()).getDBHelper(), getActivity());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		// Tapping the action bar title opens the date picker; the listener is handed to the
		// hosting activity, which owns the title view.
		absTitleListener = new ABSTitleListener() {
			@Override
			public void onAbsTitleClickListener() {
				showDailyDatePicker();
			}
		};
		((NavDrawerActivity)getActivity()).setAbsTitleListener(absTitleListener);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		initVars();
		getUserActivityData();
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.menu_my_activity, menu);
	    View v = menu.findItem(R.id.menu_my_activity_total).getActionView();
	    absTotalTitle = (TextView) v.findViewById(R.id.absTotalTitle);
	    absTotalValue = (TextView) v.findViewById(R.id.absTotalValue);
	    // The totals view toggles the popup together with a dimming background; while the popup
	    // shows, tapping the background closes it, and the background listener is removed once
	    // both are hidden.
	    v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(rlActivityProgresPopUp.isShown()){
					rlActivityProgresPopUp.setVisibility(View.GONE);
					vActivityProgressBackground.setVisibility(View.GONE);
					vActivityProgressBackground.setOnClickListener(null);
				}else{
					rlActivityProgresPopUp.setVisibility(View.VISIBLE);
					vActivityProgressBackground.setVisibility(View.VISIBLE);
					vActivityProgressBackground.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rlActivityProgresPopUp.setVisibility(View.GONE);
							vActivityProgressBackground.setVisibility(View.GONE);
							vActivityProgressBackground.setOnClickListener(null);
						}
					});
				}
			}
		});
	    // While the navigation drawer is open the totals are blanked and the view ignores taps;
	    // otherwise the handler fills them from the stored totals.
	    if(((NavDrawerActivity)getActivity()).isDrawerOpened()){
	    	absTotalTitle.setText("");
	    	absTotalValue.setText("");
	    	v.setClickable(false);
	    }
	    else {
	    	updateTotalsBarHandler.sendEmptyMessage(0);
	    	v.setClickable(true);
	    }
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_progress_pager_fragment, container, false);
		((NavDrawerActivity)getActivity()).saveProgressBroadcast();
		// initViews must precede initListeners, since the listeners attach to the pager and radio
		// buttons found there.
		initViews(v);
		initListeners();
		return v;
	}
	
	private void initViews(View v){
		vActivityProgressBackground = v.findViewById(R.id.vActivityProgressBackground);
		rlActivityProgresPopUp = (LinearLayout) v.findViewById(R.id.rlActivityProgresPopUp);
		rlActivityProgressNoData = (RelativeLayout) v.findViewById(R.id.rlActivityProgressNoData);
		mPager = (ViewPager) v.findViewById(R.id.pActivityProgressPager);
		// The adapter is built even when dailyItems is null; the jump to the last page and the
		// data refresh then happen only when local data exists.
		mPagerAdapter = new ActivityProgressPagerAdapter(getChildFragmentManager(), getActivity(),dailyItems);
		mPager.setAdapter(mPagerAdapter);
		if(dailyItems != null && getActivity() != null){
			try {
				// Jumps to the last page without animation.
				mPager.setCurrentItem(dailyItems.length()-1, false);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		if(dailyItems != null)
			mPagerAdapter.updateData(dailyItems,mPagerAdapter.isHistorical());
		rBActivityProgressTypeDaily = (RadioButton) v.findViewById(R.id.rBActivityProgressTypeDaily);
		rBActivityProgressTypeWeekly = (RadioButton) v.findViewById(R.id.rBActivityProgressTypeWeekly);
		tVMyActivityProgressPopUpTotalDistanceValue = (TextView) v.findViewById(R.id.tVMyActivityProgressPopUpTotalDistanceValue);
		tVMyActivityProgressPopUpTotalDistanceName = (TextView) v.findViewById(R.id.tVMyActivityProgressPopUpTotalDistanceName);
		tVMyActivityProgressPopUpTotalStepsValue = (TextView) v.findViewById(R.id.tVMyActivityProgressPopUpTotalStepsValue);
		tVMyActivityProgressPopUpTotalActiveValue = (TextView) v.findViewById(R.id.tVMyActivityProgressPopUpTotalActiveValue);
		tVMyActivityProgressPopUpTotalActiveName = (TextView) v.findViewById(R.id.tVMyActivityProgressPopUpTotalActiveName);
		tVMyActivityProgressPopUpTotalWalkValue = (TextView) v.findViewById(R.id.tVMyActivityProgressPopUpTotalWalkValue);
		tVMyActivityProgressPopUpTotalWalkName = (TextView) v.findViewById(R.id.tVMyActivityProgressPopUpTotalWalkName);
		tVMyActivityProgressPopUpTotalRunValue = (TextView) v.findViewById(R.id.tVMyActivityProgressPopUpTotalRunValue);
		tVMyActivityProgressPopUpTotalRunName = (TextView) v.findViewById(R.id.tVMyActivityProgressPopUpTotalRunName);
	}
	
	@Override
	public void onResume() {
		((NavDrawerActivity)getActivity()).saveProgressBroadcast();
		((NavDrawerActivity) getActivity()).enableMyActivityPagesArrows(true);
		super.onResume();
		TrackingUtils.GoogleAnalyticsTracker(getActivity(), R.string.ga_category_ui, R.string.ga_action_ui_section, R.string.ga_label_ui_section_my_activity);
		TrackingUtils.GoogleAnalyticsScreen(getActivity(), R.string.ga_screen_my_activity);
		TrackingUtils.FlurryTrackEvent(getActivity(), R.string.ga_label_ui_button_activity);
	}
	
	@Override
	public void onPause() {
		((NavDrawerActivity)getActivity()).saveProgressBroadcast();
		((NavDrawerActivity) getActivity()).enableMyActivityPagesArrows(false);
		super.onPause();
	}
	
	private void initListeners(){
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int state) {}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(int pos) {
				setActionBarTitle(pos);
			}
		});
		// Returning to daily reuses dailyItems without a request, jumps to the last page and hides
		// the no-data panel even when dailyItems is null.
		rBActivityProgressTypeDaily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mPagerAdapter.setViewType(ActivityProgressFragment.MY_ACTIVITY_VIEW_TYPE.DAILY);
					if(dailyItems != null) {
						mPagerAdapter.updateData(dailyItems, mPagerAdapter.isHistorical());
						mPager.setCurrentItem(dailyItems.length()-1, false);
					}
					rlActivityProgressNoData.setVisibility(View.GONE);
					mPager.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Weekly data comes from the cache when present, otherwise from the server.
		rBActivityProgressTypeWeekly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mPagerAdapter.setViewType(ActivityProgressFragment.MY_ACTIVITY_VIEW_TYPE.WEEKLY);
					getUserWeeklyActivityData();
				}
			}
		});		
		
	}
	
	/**
	 * Each loader reads its request from the "json" string in the bundle; if that string fails to
	 * parse, null is returned. The weekly and specific-day loaders show the loading dialog here,
	 * and the matching branches of onLoadFinished dismiss it.
	 */
	@Override
	public Loader<JSONObject> onCreateLoader(int loaderID, Bundle bundle) {
		switch(loaderID){
			case LOADER_GET_ACTIVITY_USER_DATA:
				try {
					return new AsynctaskLoaderGetUserActivityData(getActivity(), new JSONObject(bundle.getString("json")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case LOADER_GET_WEEKLY_ACTIVITY_USER_DATA:
				loadingDialog.show();
				try {
					return new AsynctaskLoaderGetUserWeeklyActivityData(getActivity(), new JSONObject(bundle.getString("json")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case LOADER_GET_SPECIFIC_DAY_ACTIVITY_USER_DATA:
				loadingDialog.show();
				try {
					return new AsynctaskLoaderGetUserSpecificDayActivityData(getActivity(), new JSONObject(bundle.getString("json")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject responseData) {
		int id = loader.getId();
		// The finished loader is destroyed first, so its result is not delivered again and the
		// next restartLoader with the same ID builds a new loader.
		getLoaderManager().destroyLoader(id);
		switch(id){
			case LOADER_GET_ACTIVITY_USER_DATA:
				try {
					// The response counts as successful only when it is present and its
					// "responseErrorCode" is 0; otherwise the no-data panel replaces the pager.
					if(responseData != null && responseData.getInt("responseErrorCode") == 0){
						rlActivityProgressNoData.setVisibility(View.GONE);
						mPager.setVisibility(View.VISIBLE);
						// Today's record from the local database, merged below with the server
						// list, whose first entry is the newest day.
						ActivityProgress current = DBAdapter.getActivityFromDay(((BupaGroundMilesApp)getActivity().getApplication()).getDBHelper(), getActivity(), DateUtils.getTodaysDate());
						if(responseData.getJSONArray("data").length()>0){
							//Merge the local record of today with the server data
							JSONObject lastOnlineDaydata = responseData.getJSONArray("data").getJSONObject(0);
								if(!lastOnlineDaydata.getString("day").equalsIgnoreCase(current.getDate())){
									//The server has no entry for today: the local record of today
									//is added on the top of the json array
									JSONArray result = new JSONArray();
									result.put(current.getJsonObjectData());
									for(int i=0;i<responseData.getJSONArray("data").length();i++){
										result.put(responseData.getJSONArray("data").getJSONObject(i));
									}
									responseData.put("data", result);
								}else{
									//The local record of today is ahead of the server one: it replaces the first entry
									if(Integer.parseInt(lastOnlineDaydata.getString("total_steps")) < current.getStep_current_progress()){
										JSONArray result = new JSONArray();
										result.put(current.getJsonObjectData());
										for(int i=1;i<responseData.getJSONArray("data").length();i++){
											result.put(responseData.getJSONArray("data").getJSONObject(i));
										}
										responseData.put("data", result);
									}
								}
								//Keep the user's daily goal in sync with the latest entry,
								//using the default goal when today's entry has none
								if(responseData.getJSONArray("data").getJSONObject(0).getDouble("daily_goal") > 0){
									user.setCurrent_daily_goal_raw(responseData.getJSONArray("data").getJSONObject(0).getDouble("daily_goal"));
								}else {
									if(lastOnlineDaydata.getString("day").equalsIgnoreCase(current.getDate())){
										user.setCurrent_daily_goal_raw(3218.0);
									}
								}
							((BaseApplication)getActivity().getApplicationContext()).setParameter(BupaGroundMilesApp.PARAMETERS.USER, user);
							((BaseApplication)getActivity().getApplicationContext()).setParameter(BupaGroundMilesApp.PARAMETERS.TOTALS_INFO, responseData.getJSONObject("totals"));
							// The first entry, which after the merge is today's, is copied into
							// the local record and written back to the database.
							current.setDataFromJson(responseData.getJSONArray("data").getJSONObject(0), getActivity());
							DBAdapter.updateCurrentDayActivityProgress(((BupaGroundMilesApp)getActivity().getApplication()).getDBHelper(), current);
							dailyItems = responseData.getJSONArray("data");
							mPagerAdapter.updateData(dailyItems, false);
							mPager.setCurrentItem(dailyItems.length()-1, false);
							// Today's counts are broadcast before the totals bar refresh.
							updateStepService();
							updateTotalsBarHandler.sendEmptyMessage(0);
							// The flag is cleared before any dialog is shown, so each time it is
							// set it yields at most one goal prompt.
							boolean hasToCheckSunday = ((BaseActivity)getActivity()).getBooleanParameter(BupaGroundMilesApp.PARAMETERS.BOOL_CHECK_GOAL, false);
							if(hasToCheckSunday){
								((BaseActivity)getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.BOOL_CHECK_GOAL, false);
								GOAL_STATUS dialogToShow = needToShowDialog(dailyItems);
								if(dialogToShow==GOAL_STATUS.OVER_GOAL){
									final MessageDialog dialog = ((NavDrawerActivity) getActivity()).getMessageDialog();
									dialog.setMessage(getString(R.string.main_activity_drawer_change_goal_over));
									dialog.setOkButtonLabelMessage(getString(R.string.main_activity_drawer_change_goal));
									dialog.setOkButtonClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
											goToChangeGoalHandler.sendEmptyMessage(0);
										}
									});
									dialog.show();
								}else if( dialogToShow==GOAL_STATUS.UNDER_GOAL){
									final MessageDialog dialog = ((NavDrawerActivity) getActivity()).getMessageDialog();
									dialog.setMessage(getString(R.string.main_activity_drawer_change_goal_under));
									dialog.setOkButtonLabelMessage(getString(R.string.main_activity_drawer_change_goal));
									dialog.setOkButtonClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
											goToChangeGoalHandler.sendEmptyMessage(0);
										}
									});
									dialog.enableCancelButton(true);
									dialog.show();
								}
							}
						}
						
					}else{
						rlActivityProgressNoData.setVisibility(View.VISIBLE);
						mPager.setVisibility(View.GONE);
						((NavDrawerActivity)getActivity()).replaceMyActivityABSTitle(DateUtils.getDayName(getActivity(), currentDateShowing), 0, 1,currentDateShowing);
					}
				} 
				catch (JSONException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}catch(NullPointerException e){
					e.printStackTrace();
				}
			break;
			case LOADER_GET_WEEKLY_ACTIVITY_USER_DATA:
				try {
					if(responseData != null && responseData.getInt("responseErrorCode") == 0){
						rlActivityProgressNoData.setVisibility(View.GONE);
						mPager.setVisibility(View.VISIBLE);
						// Both weekly outcomes end by dismissing the loading dialog; an empty
						// weekly list leaves the pager and title as they were.
						if(responseData.getJSONArray("data").length()>0){
							rlActivityProgressNoData.setVisibility(View.GONE);
							mPager.setVisibility(View.VISIBLE);
							// Cached so switching back to weekly needs no new request until the
							// date changes.
							weeklyItems = responseData.getJSONArray("data");
							mPagerAdapter.updateData(weeklyItems, false);
							mPager.setCurrentItem(weeklyItems.length()-1, false);
							((NavDrawerActivity)getActivity()).replaceMyActivityABSTitle(DateUtils.getWeekName(getActivity(), currentDateShowing), 0, 1,currentDateShowing);
						}
					}else{
						rlActivityProgressNoData.setVisibility(View.VISIBLE);
						mPager.setVisibility(View.GONE);
						((NavDrawerActivity)getActivity()).replaceMyActivityABSTitle(DateUtils.getDayName(getActivity(), currentDateShowing), 0, 1,currentDateShowing);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loadingDialog.dismiss();
			break;
			case LOADER_GET_SPECIFIC_DAY_ACTIVITY_USER_DATA:
				try {
					if(responseData != null && responseData.getInt("responseErrorCode") == 0){
						rlActivityProgressNoData.setVisibility(View.GONE);
						mPager.setVisibility(View.VISIBLE);
						
						// The specific-day response holds one object under "data", so it is
						// wrapped in a one-element array and passed with the historical flag set
						// to true.
						JSONArray data = new JSONArray();
						data.put(responseData.getJSONObject("data"));
						mPagerAdapter.updateData(data, true);
						setActionBarTitle(0);
						((NavDrawerActivity)getActivity()).setMyActivityFragmentReference(null);
						rlActivityProgressNoData.setVisibility(View.GONE);
						mPager.setVisibility(View.VISIBLE);
						
					}else{
						rlActivityProgressNoData.setVisibility(View.VISIBLE);
						mPager.setVisibility(View.GONE);
						// On failure the title is reset to the chosen date's day or week name,
						// following the selected radio button.
						if(rBActivityProgressTypeDaily.isChecked())
							((NavDrawerActivity)getActivity()).replaceMyActivityABSTitle(DateUtils.getDayName(getActivity(), currentDateShowing), 0, 1,currentDateShowing);
						else
							((NavDrawerActivity)getActivity()).replaceMyActivityABSTitle(DateUtils.getWeekName(getActivity(), currentDateShowing), 0, 1,currentDateShowing);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loadingDialog.dismiss();
			break;
			default:
		}
	}
	
	/**
	 * Sums distance and goal over entries 1 to min(length - 1, 6) - 1, skipping index 0 and the
	 * last entry. Example: 10 entries gives indices 1 to 5; five goals of 3000 make 15000, so a
	 * total distance under 12000 (80%) is UNDER_GOAL, over 18000 (120%) is OVER_GOAL. With three
	 * entries or fewer the loop never runs and both sums stay 0, giving NOTHING_ESPECIAL. A
	 * missing key makes optDouble return NaN, and any comparison with NaN is false, which also
	 * gives NOTHING_ESPECIAL.
	 */
	private GOAL_STATUS needToShowDialog(JSONArray dailyItems) throws JSONException{
		Log.e("DAily Items", "dailyItems: "+dailyItems);
		double totalDistance = 0.0; 
		double totalGoal = 0.0; 
		JSONObject jTemp;
		for(int i = 1; i<Math.min((dailyItems.length()-1), 6);i++){
			jTemp = dailyItems.getJSONObject(i);
			totalDistance += jTemp.optDouble("total_distance");
			totalGoal += jTemp.optDouble("daily_goal");
		}
		return totalDistance < (totalGoal*0.8) ? GOAL_STATUS.UNDER_GOAL: 
			totalDistance > (totalGoal*1.2)? GOAL_STATUS.OVER_GOAL: 
				GOAL_STATUS.NOTHING_ESPECIAL;
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {}
	
	/**
	 * Broadcasts the first entry's step counts with the action "SET_PROGRESS_SERVICE"; the counts
	 * are stored as strings and parsed to int. If a key is missing, the JSONException is caught
	 * and the intent is still sent with the extras filled so far.
	 */
	public void updateStepService(){
		//Updating step service
		if(dailyItems != null && dailyItems.length() > 0){
			Intent setStepService = new Intent("SET_PROGRESS_SERVICE");
			JSONObject pageData;
			try {
				pageData = dailyItems.getJSONObject(0);
				setStepService.putExtra("steps", Integer.parseInt(pageData.getString("total_steps")));
				setStepService.putExtra("steps_stroll", Integer.parseInt(pageData.getString("steps_stroll")));
				setStepService.putExtra("steps_walk", Integer.parseInt(pageData.getString("steps_walk")));
				setStepService.putExtra("steps_run", Integer.parseInt(pageData.getString("steps_run")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getActivity().sendBroadcast(setStepService);
		}
		//end of step update
	}
	
	/**
	 * With an active connection this starts the server loader for currentDateShowing; without one
	 * it reloads dailyItems from the database.
	 */
	public void getUserActivityData(){
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    	if(activeNetInfo != null && activeNetInfo.isConnected()){
			JSONObject params = new JSONObject();
			try {
				if(getActivity()!=null)
					user = ((NavDrawerActivity)getActivity()).getUser_2();
				params.put("user_id", user.getId());
				params.put("day", currentDateShowing);
				Bundle b = new Bundle();
				b.putString("json", params.toString());
				getLoaderManager().restartLoader(LOADER_GET_ACTIVITY_USER_DATA, b, this);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}else{
    		try {
    			dailyItems = DBAdapter.getAllDaysActivityProgress(((BupaGroundMilesApp)getActivity().getApplication()).getDBHelper(), getActivity());
    			// onCreate calls this before onCreateView creates the pager and adapter, so the
    			// offline path updates them only once they exist.
    			if(mPagerAdapter != null && mPager != null){
    			mPagerAdapter.updateData(dailyItems,false);
    				mPager.setCurrentItem(dailyItems.length()-1, false);
    			}
    		} catch (SQLException e) {
    			e.printStackTrace();
    		} catch (JSONException e) {
    			e.printStackTrace();
    		} catch (ParseException e) {
    			e.printStackTrace();
    		}catch(NullPointerException e){
    			e.printStackTrace();
    		}
    	}
	}
	
	/**
	 * The order of checks is: cached weekly data, then a server request if connected, otherwise
	 * the no-data panel.
	 */
	private void getUserWeeklyActivityData(){
		if(weeklyItems != null){
			mPagerAdapter.updateData(weeklyItems, mPagerAdapter.isHistorical());
			mPager.setCurrentItem(weeklyItems.length()-1, false);
			setActionBarTitle(weeklyItems.length()-1);
		}else if(((BaseApplication)getActivity().getApplication()).isConnectedToInternet()){
			if(getActivity()!=null)
				user = ((NavDrawerActivity)getActivity()).getUser_2();
			JSONObject params = new JSONObject();
			try {
				params.put("user_id", user.getId());
				params.put("day", currentDateShowing);
				Bundle b = new Bundle();
				b.putString("json", params.toString());
				getLoaderManager().restartLoader(LOADER_GET_WEEKLY_ACTIVITY_USER_DATA, b, this);
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}else{
			rlActivityProgressNoData.setVisibility(View.VISIBLE);
			mPager.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Handlers created as fields bind to the thread that builds the fragment. This one opens the
	 * goal screen and does nothing if the fragment is detached.
	 */
	Handler goToChangeGoalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(getActivity() != null){
				ChangeGoalFragment changeGoalFragment = new ChangeGoalFragment();
				((NavDrawerActivity)getActivity()).navigateLowLevelContentFragment(changeGoalFragment, getString(R.string.settings_title_goal), 
						ChangeGoalFragment.class.getSimpleName());
			}
		}
	};
	
	/**
	 * Reads the totals stored by the daily load and writes them to the action bar and the popup,
	 * converting each distance from meters to the user's preferred unit and formatting it with two
	 * decimals in the default locale (1234.567 becomes "1234.57"). Total distance and steps are
	 * written only if present. A missing stroll, walk or run key throws JSONException and leaves
	 * the later fields unset, and a NullPointerException from views not yet built is caught.
	 */
	Handler updateTotalsBarHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			JSONObject totals = null;
			if(getActivity() != null){
				totals = ((BaseApplication)getActivity().getApplicationContext()).getJSONObjectParameter(BupaGroundMilesApp.PARAMETERS.TOTALS_INFO);
			}
			if(totals != null && getActivity() != null){
				try {
					String userMetricName = Util.getUnitMetricName(getActivity());
					absTotalTitle.setText(getString(R.string.activity_progress_total_ab_title, Util.getUnitMetricShortName(getActivity()).toUpperCase()));
					if(totals.has("total_distance")){
						String totalDistance = String.format("%.2f", Util.convertDistanceUnitsFromTo(totals.getDouble("total_distance"), Constants.DISTANCE_UNITS_TYPE.METERS, Util.getMetricTypePreference(getActivity())));
						absTotalValue.setText(totalDistance);
						tVMyActivityProgressPopUpTotalDistanceValue.setText(totalDistance);
					}
					tVMyActivityProgressPopUpTotalDistanceName.setText(userMetricName);
					
					if(totals.has("total_steps")){
						tVMyActivityProgressPopUpTotalStepsValue.setText(String.format("%d", totals.getInt("total_steps")));
					}
					tVMyActivityProgressPopUpTotalActiveValue.setText(String.format("%.2f", Util.convertDistanceUnitsFromTo(totals.getDouble("total_distance_stroll"),Constants.DISTANCE_UNITS_TYPE.METERS, Util.getMetricTypePreference(getActivity()))));
					tVMyActivityProgressPopUpTotalActiveName.setText(userMetricName);
					
					// The walk figure is walk plus stroll distance; for example, 500 m walked plus
					// 300 m strolled shows as 800 m converted.
					tVMyActivityProgressPopUpTotalWalkValue.setText(String.format("%.2f", Util.convertDistanceUnitsFromTo(totals.getDouble("total_distance_walk")+ totals.getDouble("total_distance_stroll"), Constants.DISTANCE_UNITS_TYPE.METERS, Util.getMetricTypePreference(getActivity()))));
					tVMyActivityProgressPopUpTotalWalkName.setText(userMetricName);
					
					tVMyActivityProgressPopUpTotalRunValue.setText(String.format("%.2f", Util.convertDistanceUnitsFromTo(totals.getDouble("total_distance_run"), Constants.DISTANCE_UNITS_TYPE.METERS, Util.getMetricTypePreference(getActivity()))));
					tVMyActivityProgressPopUpTotalRunName.setText(userMetricName);
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Daily items carry "day" and weekly items "week_start", and the title is built from whichever
	 * key is present, together with the page position and the page count. A JSONException, for
	 * example from a position past the end of the items, leaves the title unchanged.
	 */
	private void setActionBarTitle(int pos){
		try {
			if(pos >= 0){
				JSONObject item = mPagerAdapter.getItems().getJSONObject(pos);
				if(item.has("day"))
					((NavDrawerActivity)getActivity()).replaceMyActivityABSTitle(DateUtils.getDayName(getActivity(), item.getString("day")),pos, mPagerAdapter.getItems().length(),item.getString("day"));
				else if(item.has("week_start"))
					((NavDrawerActivity)getActivity()).replaceMyActivityABSTitle(DateUtils.getWeekName(getActivity(), item.getString("week_start")),pos, mPagerAdapter.getItems().length(),item.getString("week_start"));
			}
		} catch (JSONException e) {
		} 
		
		
	}
	
	/**
	 * Both moves stay within 0 to getCount() - 1 and use the pager's animated scroll.
	 */
	public void movePagerLeft(){
		if(mPager!=null && mPager.getCurrentItem()>0)
			mPager.setCurrentItem(mPager.getCurrentItem()-1);
	}
	
	public void movePagerRight(){
		if(mPager!=null && mPager.getCurrentItem()<(mPagerAdapter.getCount()-1))
			mPager.setCurrentItem(mPager.getCurrentItem()+1);
	}
	
	public void refreshTitleBar(){
		if(mPagerAdapter != null && mPager != null && mPagerAdapter.getItems() != null)
			setActionBarTitle(mPager.getCurrentItem());
	}
	
	public void refreshPagerElements(){
		if(mPagerAdapter != null)
			mPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Opens only while the fragment is attached and visible, preset to currentDateShowing. A new
	 * date is acted on only when connected and different from the current one. Picking today
	 * reruns the normal daily or weekly load, while any other day requests that day, or the week
	 * containing it, depending on the checked radio button.
	 */
	private void showDailyDatePicker(){
		if(getActivity() != null && isVisible()){
			Calendar selectedDate = Calendar.getInstance();
			try {
				selectedDate.setTime(DateUtils.standarDateFormat.parse(currentDateShowing));
				DatePickerDialog picker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Calendar dateSetted = Calendar.getInstance();
						// DatePicker reports a zero-based month, which matches Calendar.MONTH, so
						// it is set without adjustment.
						dateSetted.set(Calendar.YEAR, year);
						dateSetted.set(Calendar.MONTH, monthOfYear);
						dateSetted.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						if(getActivity() != null && ((BaseApplication)getActivity().getApplication()).isConnectedToInternet() && !currentDateShowing.equalsIgnoreCase(DateUtils.standarDateFormat.format(dateSetted.getTime()))){
							// Clearing the weekly cache forces the next weekly view to be fetched
							// for the new date.
							weeklyItems  = null;
							currentDateShowing = DateUtils.standarDateFormat.format(dateSetted.getTime());
							if(currentDateShowing.equalsIgnoreCase(DateUtils.getTodaysDate())){
								if(rBActivityProgressTypeDaily.isChecked())
									getUserActivityData();
								else
									getUserWeeklyActivityData();
							}
							else{
								JSONObject params = new JSONObject();
								try {
									params.put("user_id", user.getId());
									params.put("day", DateUtils.standarDateFormat.format(dateSetted.getTime()));
									Bundle b = new Bundle();
									b.putString("json", params.toString());
									if(rBActivityProgressTypeDaily.isChecked())
										getLoaderManager().restartLoader(LOADER_GET_SPECIFIC_DAY_ACTIVITY_USER_DATA, b, ActivityProgressPagerFragment.this);
									else
										getLoaderManager().restartLoader(LOADER_GET_WEEKLY_ACTIVITY_USER_DATA, b, ActivityProgressPagerFragment.this);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
				picker.show();
			} catch (ParseException e) {
				e.printStackTrace();
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
		
	}
	
	
}
