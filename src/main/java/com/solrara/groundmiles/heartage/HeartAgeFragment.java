/*
 * Shows the user's heart-age progress and lets them take the test, retake it or add a week.
 * onCreate reads a HeartAge from the hosting NavDrawerActivity, and once the views exist, initData
 * asks a loader for the user's status for the stored date. onLoadFinished sets alreadyTakeTest and
 * isTheFirstWeek from the response code, rebuilds the HeartAge and its weeks, writes it back to
 * the activity and posts a message to handler. handler then runs checkViews, which picks the
 * OUTPUT_STATE for updateViewsData and may show a progress dialog. The "+1 Week" loader's result
 * is not read; finishing it only repeats initData.
 */
package com.solrara.groundmiles.heartage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.BaseApplication;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.heartage.data.AsynctaskLoaderHeartAgeByUser;
import com.solrara.groundmiles.heartage.data.AsynctaskLoaderHeartAgePlusWeeks;
import com.solrara.groundmiles.heartage.data.AsynctaskLoaderHeartAgeRetakeTest;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.BupaGroundMilesApp.PARAMETERS;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.HeartAge;
import com.solrara.groundmiles.model.HeartAgeWeek;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to introduce and take the test to see the Heart Age.
 */
public class HeartAgeFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<JSONObject> {

	/**
	 * Screen layouts chosen by checkViews: DATA shows age, week count and the last week's final
	 * weeks; NO_DATA hides the weeks text; AFTER_WEEKS is used from 8 week entries on and shows
	 * the retake button.
	 */
	public static enum OUTPUT_STATE{
		DATA,
		NO_DATA,
		AFTER_WEEKS
	}
	/**
	 * Shared HeartAge, read from the activity in initVars and replaced or created in
	 * onLoadFinished; it is written back to the activity parameters after each change so the
	 * activity holds the current copy.
	 */
	HeartAge hearAge;

	private ImageButton bHeartAgeRetake;
	private Button bPlusOneWeek;
	private Button bHeartAgeTakeTest;
	private TextView tVHeartAgeProgressAge;
	private TextView tVHeartAgeProgressWeeks;
	private TextView tVHeartAgeTakeTestContent;
	
	/**
	 * Loader ids used by onCreateLoader and onLoadFinished; each loader reads its request JSON
	 * from its own bundle key: "json", "retake" or "plusweek".
	 */
	private final int LOADER_GET_BY_USER = 0;
	private final int LOADER_RETAKE_TEST = 1;
	private final int LOADER_PLUS_ONE_WEEK = 2;
	/**
	 * True only when the status response has newHeartAgeItem equal to 1; checkViews shows progress
	 * and end-of-challenge dialogs only when it is set.
	 */
	boolean feedChanges;
	/**
	 * Request date in yyyy-MM-dd form, computed once in initVars, so every later initData call in
	 * this fragment sends that same day.
	 */
	String date;
	
	private boolean alreadyTakeTest; // indicate if the HeartAge was completed by the user
	private boolean isTheFirstWeek;   // the first time the user took the test, new goal
	
	private boolean triedToTakeTest = false; // the user pushed take test button without internet
	
	SimpleDateFormat formaterForAPI = new SimpleDateFormat("yyyy-MM-dd");

	public HeartAgeFragment() {
	}

	/**
	 * Creates a new instance of the fragment
	 * @param title unused
	 * @return newInstance of the fragment
	 */
	public static HeartAgeFragment newInstance(String title) {
		HeartAgeFragment f = new HeartAgeFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enable the options menu
		this.setHasOptionsMenu(true);
		// initVars casts getActivity() to NavDrawerActivity, so this fragment must be hosted by
		// that activity.
		initVars();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_fake_to_center, menu);  
		MenuItem item = menu.findItem(R.id.create_join_group);
		View view = item.getActionView();
		view.setClickable(false); // disable click for all children on this view
		// INVISIBLE rather than GONE, so the action view keeps its space in the action bar while
		// showing nothing.
		view.setVisibility(View.INVISIBLE); // hides the create action in action bar area
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.heart_age_fragment, container, false);
		initViews(v);
		initListeners();
		// initData runs last because its loader result updates the views, which initViews must
		// already have assigned.
		initData();
		return v;
	}

	/**
	 * Instantiate the global variables
	 */
	private void initVars() {
		// May yield null; onLoadFinished then builds a new HeartAge from the response.
		hearAge = (HeartAge)((NavDrawerActivity) getActivity()).getSerializableParameter(PARAMETERS.HEART_AGE);
		date = formaterForAPI.format(new java.sql.Date(System.currentTimeMillis()));
	}

	/**
	 * Initialize every view and its basics attributes
	 * @param v root view of the fragment
	 */
	private void initViews(View v) {
		bHeartAgeTakeTest = (Button)v.findViewById(R.id.bHeartAgeTakeTest);
		tVHeartAgeProgressAge = (TextView)v.findViewById(R.id.tVHeartAgeProgressAge);
		tVHeartAgeTakeTestContent = (TextView)v.findViewById(R.id.tVHeartAgeTakeTestContent);
		tVHeartAgeProgressWeeks  = (TextView)v.findViewById(R.id.tVHeartAgeProgressWeeks);
		bHeartAgeRetake = (ImageButton)v.findViewById(R.id.retakeButton);
		bPlusOneWeek= (Button)v.findViewById(R.id.plusOneWeek);
	}

	/**
	 * Define specific listeners and actions for each view
	 */
	private void initListeners() {
		// Click on the "Take Test" button
		bHeartAgeTakeTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Check if the device is connected to Internet
				if(!((BaseApplication) getActivity().getApplicationContext()).isConnectedToInternet()){
					// If not, show the no internet connection alert
					bHeartAgeTakeTest.setEnabled(false);
					triedToTakeTest = true;
					((NavDrawerActivity) getActivity()).dismissLoadingDialog();
					// The message dialog is taken from whichever of the two host activity types is
					// attached.
					MessageDialog msgDialog = null;
					if (getActivity() instanceof NavDrawerActivity)
						msgDialog = ((NavDrawerActivity) getActivity()).getMessageDialog();
					else if (getActivity() instanceof InitActivity)
						msgDialog = ((InitActivity) getActivity()).getMessageDialog();
					msgDialog.setMessage(getString(R.string.no_internet));
					msgDialog.show();
				}
				else {
					// If there is Internet connection, shows the disclaimer
					HeartAgeDisclaimerDialog dialog = new HeartAgeDisclaimerDialog();
					// With a connection only the disclaimer dialog is shown; no loader starts
					// here.
					dialog.show(getActivity().getSupportFragmentManager(), HeartAgeDisclaimerDialog.TAG);
				}
			}
		});

		// Click on the "Retake" button
		bHeartAgeRetake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the retake dialog
				HearAgeRetakeDialog dialog = new HearAgeRetakeDialog(HeartAgeFragment.this, HeartAgeFragment.this.LOADER_RETAKE_TEST);
				dialog.show(getActivity().getSupportFragmentManager(), HearAgeRetakeDialog.TAG);
			}
		});
		
		// Click on the "+1 Week" button
		bPlusOneWeek.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The plus-week request carries only the user id; when it finishes,
					// onLoadFinished calls initData to fetch the new status.
					JSONObject params = new JSONObject();
					params.put("userId",((User)((BupaGroundMilesApp)getActivity().getApplication()).getSerializableParameter(PARAMETERS.USER)).getId());
					Bundle bundle = new Bundle();
					bundle.putString("plusweek", params.toString());
					getLoaderManager().restartLoader(LOADER_PLUS_ONE_WEEK, bundle, HeartAgeFragment.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	/**
	 * Requests the HeartAge status of the user from the server
	 */
	private void initData() {
		// Check if the device is connected to Internet
		if(((BaseApplication) getActivity().getApplicationContext()).isConnectedToInternet()){
			// Display the loading dialog
			if (getActivity() != null) {
				((NavDrawerActivity) getActivity()).showLoadingDialog();
			}
			// Get the status of the HeartAge, if there is one
			try {
				JSONObject params = new JSONObject();
				params.put("userId",((User)((BupaGroundMilesApp)getActivity().getApplication()).getSerializableParameter(PARAMETERS.USER)).getId());
				params.put("date", date);
				Bundle bundle = new Bundle();
				bundle.putString("json", params.toString());
				// restartLoader discards any earlier loader with this id, so every call fetches
				// again instead of returning the previous result.
				getLoaderManager().restartLoader(LOADER_GET_BY_USER, bundle, this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Updates the TextViews and buttons to reflect the given state on the screen.
	 */
	private void updateViewsData(OUTPUT_STATE state)
	{
		// alreadyTakeTest sets the buttons and heart background before the state-specific text
		// below.
		if(alreadyTakeTest)
		{
			bHeartAgeTakeTest.setVisibility(View.GONE);
			tVHeartAgeProgressAge.setBackgroundResource(R.drawable.heart_age_progress_heart_data);
			tVHeartAgeProgressAge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.activity_progress_heart_age_age_text));
		}
		else
		{
			bHeartAgeTakeTest.setVisibility(View.VISIBLE);
			bHeartAgeRetake.setVisibility(View.INVISIBLE);
			tVHeartAgeProgressAge.setBackgroundResource(R.drawable.heart_age_progress_heart_no_data);
		}
		
		CharSequence spannedWeeks;
		switch (state)
		{
		case DATA:
			// Reads the last entry, so weeks must be non-empty here; with 3 entries the plural
			// string for 3 is used and the weeks text shows entry 2's final weeks.
			int numberOfWeeks = hearAge.getWeeks().size();
			spannedWeeks = Html.fromHtml(String.format(
					getResources().getQuantityString(R.plurals.heart_age_progress_in_progress_content, numberOfWeeks),
					numberOfWeeks));
			tVHeartAgeProgressAge.setText(String.valueOf(hearAge.getHeartAge()));
			tVHeartAgeTakeTestContent.setText(spannedWeeks);
			tVHeartAgeTakeTestContent.setVisibility(View.VISIBLE);
			tVHeartAgeProgressWeeks.setText(String.valueOf(hearAge.getWeeks().get(numberOfWeeks - 1).getFinalWeeks()));
			tVHeartAgeProgressWeeks.setVisibility(View.VISIBLE);
			break;
		case NO_DATA:
			// A user who has taken the test sees their age; otherwise the age is cleared and the
			// take-test label shown.
			if (alreadyTakeTest)
			{
				tVHeartAgeProgressAge.setText(String.valueOf(hearAge.getHeartAge()));
				tVHeartAgeTakeTestContent.setText(getResources().getString(R.string.heart_age_progress_no_data_content));
			}
			else
			{
				tVHeartAgeProgressAge.setText("");
				tVHeartAgeTakeTestContent.setText(getResources().getString(R.string.heart_age_take_test_label));
			}
			tVHeartAgeProgressWeeks.setVisibility(View.GONE);
			break;
		case AFTER_WEEKS:
			// Shown only in this state; the no-test branch above hides it.
			bHeartAgeRetake.setVisibility(View.VISIBLE);
			spannedWeeks = Html.fromHtml(String.format(getString(R.string.heart_age_progress_after_weeks_content),
					hearAge.getWeeks().get(hearAge.getWeeks().size()-1).getFinalWeeks()));
			tVHeartAgeProgressAge.setText(String.valueOf(hearAge.getHeartAge()));
			tVHeartAgeTakeTestContent.setText(spannedWeeks);
			tVHeartAgeProgressWeeks.setVisibility(View.GONE);
			break;
		}
	}
		
	
	private void checkViews()
	{
		String formattedContent;
		CharSequence spannedConten;
		int pos;
		// Index of the week the dialogs report: 0 in the first week, otherwise the last entry,
		// e.g. 4 when there are 5 entries.
		if (isTheFirstWeek)
			pos = 0;
		else
			pos = hearAge.getWeeks().size()-1;
		
		if(isTheFirstWeek){
			updateViewsData(OUTPUT_STATE.NO_DATA);
			// Fisrt time always shows dialog and change status to false
			if (hearAge.isFisrtTime()) {
				hearAge.setFisrtTime(false);
				((NavDrawerActivity)getActivity()).setParameter(PARAMETERS.HEART_AGE, hearAge);
				HeartAgeProgressDialog.newInstance(null, getString(R.string.heart_age_progress_starter_dialog_content), R.drawable.ic_heart_age_dialog_purple_heart).show(getActivity().getSupportFragmentManager(), HeartAgeProgressDialog.TAG);
			}
		}
		else{
			// Eight or more entries end the challenge, e.g. 8 entries gives AFTER_WEEKS and, with
			// feedChanges, the end dialog.
			if(hearAge.getWeeks().size() >= 8) {
				updateViewsData(OUTPUT_STATE.AFTER_WEEKS);
				if (feedChanges) {
					formattedContent = String.format(getString(R.string.heart_age_progress_end_challenge_dialog_content), hearAge.getWeeks().get(pos).getFinalWeeks());
					spannedConten = Html.fromHtml(formattedContent);
					HeartAgeProgressDialog.newInstance(getString(R.string.heart_age_progress_end_challenge_dialog_title),spannedConten.toString(),R.drawable.ic_heart_age_dialog_purple_heart)
					.show(getActivity().getSupportFragmentManager(),HeartAgeProgressDialog.TAG);
				}
			}
			else {
				updateViewsData(OUTPUT_STATE.DATA);
				if(feedChanges) {
					String regainedWeeks = String.valueOf(hearAge.getWeeks().get(pos).getWeeks());
					String formattedString = "";
					// The entry's weeks value picks the text: 1 uses the singular string, more
					// than 1 the plural; 0 shows the bad-progress dialog instead, and a negative
					// value leaves formattedString empty for the good dialog.
					int weeks = hearAge.getWeeks().get(pos).getWeeks();
					if(weeks == 1) {
						formattedString = String.format(getString(R.string.heart_age_progress_good_dialog_content), weeks);
					}
					else if (weeks > 1) {
						formattedString = String.format(getString(R.string.heart_age_progress_goog_dialog_content_multiple_weeks), weeks);
					}
					if(regainedWeeks.equals("0"))
						HeartAgeProgressDialog.newInstance(null, getString(R.string.heart_age_progress_bad_dialog_content), R.drawable.ic_heart_age_dialog_purple_heart).show(getActivity().getSupportFragmentManager(), HeartAgeProgressDialog.TAG);
					else
						HeartAgeProgressDialog.newInstance(getString(R.string.heart_age_progress_good_dialog_title), formattedString, R.drawable.ic_heart_age_dialog_good_progress).show(getActivity().getSupportFragmentManager(), HeartAgeProgressDialog.TAG);
				}
			}
		} 
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<JSONObject> onCreateLoader(int loaderID, Bundle bundle) {
		
		// Each case parses its bundle entry into the request JSON for the loader matching that id.
		switch(loaderID){
    		 case LOADER_GET_BY_USER:
    			 Log.i("HEARTAGEINFO2", "onCreateLoader");
     			try {
     				return new AsynctaskLoaderHeartAgeByUser(getActivity(), new JSONObject(bundle.getString("json")));
     			} catch (JSONException e) {
     				e.printStackTrace();
     			}
    		 case LOADER_RETAKE_TEST:
    			try {
      				return new AsynctaskLoaderHeartAgeRetakeTest(getActivity(), new JSONObject(bundle.getString("retake")));
      			} catch (JSONException e) {
      				e.printStackTrace();
      			}
     		 case LOADER_PLUS_ONE_WEEK:
     			try {
       				return new AsynctaskLoaderHeartAgePlusWeeks(getActivity(), new JSONObject(bundle.getString("plusweek")));
       			} catch (JSONException e) {
       				e.printStackTrace();
       			}
    
     	}
		return null;
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that built the fragment;
	 * checkViews therefore runs on a later message-loop pass, after onLoadFinished has returned.
	 */
	final Handler handler = new Handler () {

	    @Override
	    public void handleMessage (Message msg) {

	        // Only when the test was taken; for code 7, or codes that leave the flag false, the
	        // views are not updated here.
	        if (alreadyTakeTest) {
	        	checkViews();
	        }

	    }
	};

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject responseData) {
		switch(loader.getId()){
		case LOADER_GET_BY_USER:
			((NavDrawerActivity) getActivity()).dismissLoadingDialog();
			try {
				// Response codes: 6 sets first week and test taken, 0 sets test taken in a later
				// week, 7 sets test not taken; any other code leaves both flags as they were.
				if (responseData != null && responseData.getInt("responseErrorCode") == 6){
					isTheFirstWeek = true;
					alreadyTakeTest = true;
				} else if (responseData != null && responseData.getInt("responseErrorCode") == 0){
					isTheFirstWeek = false;
					alreadyTakeTest = true;
				} else if (responseData != null && responseData.getInt("responseErrorCode") == 7) {
					alreadyTakeTest = false;
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (responseData == null) {
				break;
			}
			try {
				// getJSONObject throws when "data" is missing or an array, so the capped age is
				// set here only when "data" is an object.
				JSONObject data2 = responseData.getJSONObject("data");
				if(data2 != null && hearAge != null) {
					this.hearAge.setHeartAge(data2.getInt("capped_heart_age"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// optInt returns 0 for a missing key, so an absent newHeartAgeItem means no dialogs.
			feedChanges = responseData.optInt("newHeartAgeItem") == 1;
			// When "data" is an array, each element becomes a HeartAgeWeek and the age becomes the
			// last element's capped_heart_age, e.g. entries with 50, 49, 48 give 48; an empty
			// array keeps the current age, or 0 for a new HeartAge.
			JSONArray data = responseData.optJSONArray("data");
			if (data != null) {
				ArrayList<HeartAgeWeek> weeks = new ArrayList<HeartAgeWeek>();
				int newAge = 0;
				if (hearAge != null) {
					newAge = hearAge.getHeartAge();
					for (int i = 0; i < data.length(); i++) {
						JSONObject week = data.optJSONObject(i);
						weeks.add(new HeartAgeWeek(week.optString("final_sign"), week.optInt("final_weeks"),
								week.optInt("years"), week.optInt("weeks")));
						newAge = week.optInt("capped_heart_age");
					}
					hearAge.setHeartAge(newAge);
					hearAge.setWeeks(weeks);
				} else {
					for (int i = 0; i < data.length(); i++) {
						JSONObject week = data.optJSONObject(i);
						weeks.add(new HeartAgeWeek(week.optString("final_sign"), week.optInt("final_weeks"),
								week.optInt("years"), week.optInt("weeks")));
						newAge = week.optInt("capped_heart_age");
					}
					hearAge = new HeartAge("", 0, newAge);
					hearAge.setWeeks(weeks);
				}
				((NavDrawerActivity) getActivity()).setParameter(PARAMETERS.HEART_AGE, hearAge);
			} else {
				// When "data" is an object, a HeartAge is created only if none exists; an existing
				// one already had its age set above and keeps its weeks.
				JSONObject responseObject = responseData.optJSONObject("data");
				ArrayList<HeartAgeWeek> weeks = new ArrayList<HeartAgeWeek>();
				int age = 0;
				if (responseObject != null && hearAge == null) {
					try {
						age = responseObject.getInt("capped_heart_age");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					hearAge = new HeartAge("", 0, age);
					hearAge.setWeeks(weeks);
				}
			}
			((NavDrawerActivity) getActivity()).dismissLoadingDialog();
			// The view update goes through handler rather than a direct call, so the dialogs
			// checkViews shows are not started from inside this loader callback.
			handler.sendEmptyMessage(0);
			break;
		case LOADER_PLUS_ONE_WEEK:
			// Reload the status only once the week request has answered.
			initData();
			break;
		   default: 

               break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
	}
	
public void updateOnBack(){
	// Resets to the no-test layout at once; the status request sent by initData can switch it back
	// through handler when it answers.
	alreadyTakeTest = false;
	initData();
	updateViewsData(OUTPUT_STATE.NO_DATA);
	}
}
