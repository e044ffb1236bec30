/*
 * Lets the user raise or lower their daily distance goal in steps of 0.1 and save it. onCreate
 * reads the active user's goal into currentGoal before onCreateView builds the views, so the
 * labels can show it straight away. The arrow listeners change only currentGoal and its label, and
 * nothing is stored until Save is pressed. Save writes the goal to the user, to the activity's
 * USER parameter and to today's progress row, sends a save-and-upload broadcast, and then shows a
 * dialog that returns to the previous screen.
 */
package com.solrara.groundmiles.myactivity;

import android.os.Bundle;
import android.support.v4.app.BaseActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.db.DBAdapter;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.ActivityProgress;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.DateUtils;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.Util;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

public class ChangeGoalFragment extends SherlockFragment {

	private ImageView iBChangeGoalLess;
    private ImageButton iBChangeGoalMore;
	private TextView tVChangeGoalValue, tVChangeGoalDescription, tVChangeGoalWeeklyValue, vChangeGoalUnitsValue;
	private Button bChangeGoalSave;
	private User user;
	/**
	 * Working copy of the goal, kept to one decimal place by the arrow listeners; it reaches the
	 * user and the database only through the Save listener.
	 */
	private double currentGoal=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Without this flag the fragment's onCreateOptionsMenu is never called, and the centre
	    // item would stay visible.
	    setHasOptionsMenu(true);
	    // Runs in onCreate so that currentGoal is already set when initViews formats it; the
	    // fragment is attached by this point, so getActivity() is available to User.getActiveUser.
	    initVars();
	}
	
	/**
	 * Method that blanks the centre option of the ActionBar
	 */
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.menu_fake_to_center, menu);
	    MenuItem item = menu.findItem(R.id.create_join_group);
	    View view = item.getActionView();
	    view.setClickable(false);
	    // INVISIBLE rather than GONE keeps the item's space in the bar while it shows nothing.
	    view.setVisibility(View.INVISIBLE);

        super.onCreateOptionsMenu(menu, inflater);
	}
	
	public static ChangeGoalFragment newInstance(String title) {
		ChangeGoalFragment f = new ChangeGoalFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.change_goal_fragment, container, false);
		initViews(v);
		initListeners();
		return v;
	}
	
	private void initVars() {
		user = User.getActiveUser(getActivity());
		currentGoal = user.getCurrent_daily_goal(getActivity());
	}
	
	private void initViews(View v) {
		tVChangeGoalDescription = (TextView) v.findViewById(R.id.tVChangeGoalDescription);
		tVChangeGoalValue = (TextView) v.findViewById(R.id.tVChangeGoalValue);
		iBChangeGoalMore = (ImageButton) v.findViewById(R.id.iBChangeGoalMore);
		iBChangeGoalLess = (ImageButton) v.findViewById(R.id.iBChangeGoalLess);
		vChangeGoalUnitsValue = (TextView) v.findViewById(R.id.vChangeGoalUnitsValue);
		tVChangeGoalWeeklyValue = (TextView) v.findViewById(R.id.tVChangeGoalWeeklyValue);
		bChangeGoalSave = (Button) v.findViewById(R.id.bChangeGoalSave);
		
		// The description quotes a fixed 2.0 miles converted into the user's preferred unit,
		// followed by the plural unit name.
		tVChangeGoalDescription.setText(getString(
				R.string.change_goal_fragment_description, 
				Util.convertDistanceUnitsFromTo(
						2.0, Constants.DISTANCE_UNITS_TYPE.MILES, 
						Util.getMetricTypePreference(getActivity())), 
				Util.getUnitMetricPlural(getActivity(), 2)));
		tVChangeGoalValue.setText(String.format("%.1f", currentGoal));
		
		// The short label comes from the activity's METRIC_TYPE parameter; any value other than
		// KILOMETERS, including null, falls back to the miles label.
		Constants.DISTANCE_UNITS_TYPE type = (Constants.DISTANCE_UNITS_TYPE) ((BaseActivity) getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.METRIC_TYPE);
		String unitsLabel = " ";
		if (type == Constants.DISTANCE_UNITS_TYPE.KILOMETERS)
			unitsLabel += getString(R.string.units_kilometers_shortname);
		else 
			unitsLabel += getString(R.string.units_miles_shortname);
		
		// The weekly figure is seven times the daily goal; for example, 1.5 gives "10.5" followed
		// by the label, such as " km".
		tVChangeGoalWeeklyValue.setText(String.format("%.1f", currentGoal*7)+unitsLabel);
		vChangeGoalUnitsValue.setText(Util.getUnitMetricName(getActivity()).toLowerCase());
	}
	
	private void initListeners() {
		iBChangeGoalLess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subtraction is tested first so the goal never drops below 0.1. From 0.2 the
				// result is 0.1 and is accepted; from 0.1 the result is 0.0, and the goal stays
				// unchanged.
				double result = currentGoal-0.1;
				if (result >= 0.1) { // We dont want the goal 0.0
					// The US symbols force '.' as the decimal separator, so Double.parseDouble can
					// read the formatted text back in any device locale.
					DecimalFormat twoDForm = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
					
					currentGoal = Double.parseDouble(twoDForm.format(currentGoal-0.1));
					tVChangeGoalValue.setText(String.format("%.1f", currentGoal));
					
				}
			}
		});
		
		iBChangeGoalMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DecimalFormat twoDForm = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
				// Formatting with "#.#" and parsing again trims floating-point noise: 0.2 + 0.1
				// gives 0.30000000000000004, which formats as "0.3" and is stored as 0.3.
				currentGoal = Double.parseDouble(twoDForm.format(currentGoal+0.1));
				tVChangeGoalValue.setText(String.format("%.1f", currentGoal));
			}
		});

	    bChangeGoalSave.setOnClickListener(new View.OnClickListener() {
            @Override
	        public void onClick(View v) {
	        	try {
		    		// The goal is set on the user first, because the progress row below reads the
		    		// raw goal back from that same user object.
		    		user.setCurrent_daily_goal(currentGoal,getActivity());
		        	((BaseActivity) getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.USER, user);
		        	
		        	// Loads the progress record for today's date so that only the current day
		        	// picks up the new goal.
		        	ActivityProgress current = DBAdapter.getActivityFromDay(((BupaGroundMilesApp) getActivity().getApplicationContext()).getDBHelper(), getActivity(), DateUtils.getTodaysDate());
		        	current.setGoal(user.getCurrent_daily_goal_raw(getActivity()));
		        	DBAdapter.updateCurrentDayActivityProgress(((BupaGroundMilesApp) getActivity().getApplicationContext()).getDBHelper(), current);

		        	((NavDrawerActivity)getActivity()).saveAndUploadProgressBroadcast(false, false);

		        	final MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
		        	msgDialog.setMessage(getString(R.string.settings_goal_updated));
		        	msgDialog.setOkButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							msgDialog.dismiss();
							// The fragment may have been detached while the dialog was open, in
							// which case there is no activity to go back from.
							if (getActivity() != null)
								getActivity().onBackPressed();
						}
		        	});
		        	msgDialog.show();
	        	} catch (SQLException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
	        }
	    });
	}
}
