/*
 * Shows one activity-progress entry (today's or a past one, daily or weekly) as text fields and a
 * circular progress bar, and lets the user share a screenshot of it. The host NavDrawerActivity
 * supplies the user and the steps-or-distance show type, and the entry arrives through
 * setDayProgress. isCurrentInProgress and viewType are read when the view is built, so they must
 * be set before onCreateView. For past entries updateData runs as soon as the view exists; for
 * today's entry it is left to its caller. Sharing captures the window on the UI thread, writes a
 * PNG on a loader thread, then opens a send chooser while a timer closes the loading dialog.
 */
package com.solrara.groundmiles.myactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.model.ActivityProgress;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.DateUtils;
import com.solrara.groundmiles.util.TrackingUtils;
import com.solrara.groundmiles.util.Util;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;

/**
 * Fragment whose fields are filled by setters before it is shown, and whose view methods rely on
 * the host being a NavDrawerActivity.
 */
public class ActivityProgressFragment extends SherlockFragment {
	
	
	/**
	 * WEEKLY only changes the numbers when isCurrentInProgress is true: the goal is multiplied by
	 * 7 and weekly sums are added. For past entries it only hides the navigation buttons.
	 */
	public static enum MY_ACTIVITY_VIEW_TYPE {
		DAILY, WEEKLY
	};

	/**
	 * Milliseconds the loading dialog stays up after a share tap, whether or not saving has
	 * finished by then.
	 */
	private static final long LOADING_SCREENSHOT_TIME = 4000;

	/**
	 * The layout of this fragment.
	 */
	private ImageButton iBActivityProgressMyProgress, iBActivityProgressShare,
			iBActivityProgressGroups;
	private TextView tVActivityProgressAmount,
			tVActivityProgressStrollProgressValue,
			tVActivityProgressWalkProgressValue,
			tVActivityProgressRunProgressValue, tVActivityProgressGoal;

	/**
	 * The circle that is going to show the progress made so far.
	 */
	private HoloCircularProgressBar progressCircle;

	/**
	 * The user to get the daily goal from
	 */
	private User user;
	
	/**
	 * Are we in daily or weekly view
	 */
	private MY_ACTIVITY_VIEW_TYPE viewType = MY_ACTIVITY_VIEW_TYPE.DAILY;

	/**
	 * If we have animated the circle once, any calls to update the UI should
	 * not re-animate it.
	 */
	private boolean hasAnimatedCircle = false;

	/**
	 * If this fragment is for todays progress, set this variable to true.
	 */
	private boolean isCurrentInProgress = false;
	
	/**
	 * Milliseconds for one circle animation in animateCircleTo.
	 */
	private static final int PROGRESS_ANIMATION_DURATION = 2500;

	/**
	 * Set true in the animator's start callback and false in its end callback; while true,
	 * updateData does not call setProgress directly, so it does not fight the running animation.
	 */
	private boolean isAnimatingProgressCircle = false;

	/**
	 * The object to fill the UI with.
	 */
	private ActivityProgress dayProgress;
	
	/**
	 * Method to be called from UI thread to update the info in this view.
	 */
	public void updateData() {
		// Both values are in the user's preferred unit. If goal stays 0, progress / goal below is
		// a double division and gives NaN (0/0) or Infinity instead of throwing; Infinity is
		// clamped to 1, and NaN hides the circle for past entries.
		double progress = 0;
		double goal = 0;
		// True when the weekly step sums are to be shown on top of today's stored step counters.
		boolean addWeeklySteps = false;
		
		// Set the values on screen, based on the selected show type
		Constants.DISTANCE_UNITS_TYPE userDefaultunit  = Util.getMetricTypePreference(getActivity());
		// Casting getActivity() means this method only works while attached to a
		// NavDrawerActivity; the show type there decides between step counts (STEPS) and distances
		// (UNIT).
		switch (((NavDrawerActivity) getActivity()).getShowType()) {
		case STEPS:
			// If we are showing steps, all metric values will be converted from
			// whatever value to steps

			// Daily goal
			if (isCurrentInProgress) {
				// Today's goal comes from the user's current daily goal, while a past entry uses
				// its stored goal, kept in meters and converted to the user's unit.
				goal = user.getCurrent_daily_goal(getActivity());
			} else {
				goal = Util.convertDistanceUnitsFromTo(dayProgress.getGoal(),	Constants.DISTANCE_UNITS_TYPE.METERS,userDefaultunit);
			}

			// Goal in steps
			int goalSteps = (isCurrentInProgress) ? 
					Util.convertDistanceToSteps(getActivity(),user.getCurrent_daily_goal(getActivity()),
					Util.getMetricTypePreference(getActivity()), user) : 
						Util.convertDistanceToSteps(getActivity(), goal, userDefaultunit, user);

			// Progress
			// Switch between if this is current progress or from the server
			if(viewType.equals(ActivityProgressFragment.MY_ACTIVITY_VIEW_TYPE.WEEKLY) && isCurrentInProgress){
				// The weekly goal is seven daily goals, e.g. a 5000-step daily goal becomes 35000
				// steps.
				goalSteps = goalSteps * 7;
				// Sum of the three weekly per-activity distances, in meters, before conversion.
				double distanceThisWeek=dayProgress.getWeekDistanceRun()+dayProgress.getWeekDistanceWalk()+dayProgress.getWeekDistanceStroll();
				goal = goal * 7;
				
				try {
					// If the stored date is not in the current week, the weekly sums alone are the
					// progress. If it is, today's calculated distance is added to them and
					// addWeeklySteps makes the text lines add the weekly steps to today's
					// counters.
					if (!DateUtils.isTheSameWeek(dayProgress.getDate())) {
						progress = Util.convertDistanceUnitsFromTo(
								distanceThisWeek,
								Constants.DISTANCE_UNITS_TYPE.METERS, userDefaultunit);
						// These setters overwrite the step counters on the shared dayProgress
						// object, so getDayProgress and any later updateData call see the weekly
						// sums instead of the original counters.
						dayProgress.setStep_current_progress(dayProgress.getWeekStepsRun() + dayProgress.getWeekStepsWalk()+dayProgress.getWeekStepsStroll());
						dayProgress.setStep_active_progress(dayProgress.getWeekStepsStroll());
						dayProgress.setStep_run_progress(dayProgress.getWeekStepsRun());
						dayProgress.setStep_walk_progress(dayProgress.getWeekStepsWalk());
					} else {
						
						double weeklyProgress = dayProgress.getCalculatedTotalDistance(getActivity()) + distanceThisWeek;
						
						progress = Util.convertDistanceUnitsFromTo(
								weeklyProgress,
								Constants.DISTANCE_UNITS_TYPE.METERS, userDefaultunit);
						addWeeklySteps = true;
					}
				} catch (ParseException e1) {
				
					// On a date parse failure progress stays 0 and addWeeklySteps stays false, so
					// only today's counters are shown.
					e1.printStackTrace();
				}
			}
			else{
				if (isCurrentInProgress) {
					Util.convertDistanceUnitsFromTo(
							dayProgress.getCalculatedTotalDistance(getActivity()),
							Constants.DISTANCE_UNITS_TYPE.METERS, userDefaultunit);
					// Today's progress uses the calculated total distance, while a past entry uses
					// its stored total; both are stored in meters.
					progress = Util.convertDistanceUnitsFromTo(
							dayProgress.getCalculatedTotalDistance(getActivity()),
							Constants.DISTANCE_UNITS_TYPE.METERS, userDefaultunit);
				} else {
					Util.convertDistanceUnitsFromTo(dayProgress.getTotalDistance(),Constants.DISTANCE_UNITS_TYPE.METERS, userDefaultunit);
					progress = Util.convertDistanceUnitsFromTo(dayProgress.getTotalDistance(),Constants.DISTANCE_UNITS_TYPE.METERS, userDefaultunit);
				}
			}
					
			// Example: today's counter of 3000 steps plus weekly sums of 12000 shows 15000 when
			// addWeeklySteps is set, and 3000 otherwise.
			tVActivityProgressAmount.setText(String.format("%d", dayProgress.getStep_current_progress() + (addWeeklySteps ? dayProgress.getWeekStepsRun() + dayProgress.getWeekStepsWalk() + dayProgress.getWeekStepsStroll() : 0)));
			tVActivityProgressStrollProgressValue.setText(String.format("%d %s", dayProgress.getStep_active_progress() + (addWeeklySteps ? dayProgress.getWeekStepsStroll() : 0), getString(R.string.units_steps_shortname)));
			tVActivityProgressWalkProgressValue.setText(String.format("%d %s", dayProgress.getStep_walk_progress() + (addWeeklySteps ? dayProgress.getWeekStepsWalk() : 0), getString(R.string.units_steps_shortname)));
			tVActivityProgressRunProgressValue.setText(String.format("%d %s",dayProgress.getStep_run_progress() + (addWeeklySteps ? dayProgress.getWeekStepsRun() : 0), getString(R.string.units_steps_shortname)));
			
			// Goal string based on the number chosen
			int number = (goalSteps <= 1 && goalSteps != 0) ? goalSteps : 1;
			// For any non-negative goalSteps the index computed above is 1 (0 → 1, 1 → 1, 5000 →
			// 1), so the second entry of the step_name array labels the goal.
			tVActivityProgressGoal.setText(String.format("%d %s", goalSteps,getResources().getStringArray(R.array.step_name)[number]));
			break;
		case UNIT:
			// Daily goal
			if (isCurrentInProgress) {
				goal = user.getCurrent_daily_goal(getActivity());
			} else {
				goal = Util.convertDistanceUnitsFromTo(dayProgress.getGoal(),Constants.DISTANCE_UNITS_TYPE.METERS,	userDefaultunit);
			}

			// Progress
			if(viewType.equals(ActivityProgressFragment.MY_ACTIVITY_VIEW_TYPE.WEEKLY) && isCurrentInProgress){
				// The weekly distance goal is seven daily goals, e.g. 4.0 daily becomes 28.0.
				goal = goal * 7;
				
				double distanceThisWeek=dayProgress.getWeekDistanceRun()+dayProgress.getWeekDistanceWalk()+dayProgress.getWeekDistanceStroll();
				try {
					if (!DateUtils.isTheSameWeek(dayProgress.getDate())) {
						progress = Util.convertDistanceUnitsFromTo(
								distanceThisWeek,
								Constants.DISTANCE_UNITS_TYPE.METERS, userDefaultunit);
						dayProgress.setStep_current_progress(dayProgress.getWeekStepsRun() + dayProgress.getWeekStepsWalk()+dayProgress.getWeekStepsStroll());
						dayProgress.setStep_active_progress(dayProgress.getWeekStepsStroll());
						dayProgress.setStep_run_progress(dayProgress.getWeekStepsRun());
						dayProgress.setStep_walk_progress(dayProgress.getWeekStepsWalk());
					} else {
						progress = Util.convertDistanceUnitsFromTo(
								(dayProgress.getCalculatedTotalDistance(getActivity())+distanceThisWeek),
								Constants.DISTANCE_UNITS_TYPE.METERS, userDefaultunit);
						addWeeklySteps = true;
					}
				} catch (ParseException e) {
					
					e.printStackTrace();
				}
				
				// In weekly view the amount is the converted progress with two decimals, and each
				// activity line converts its step count, plus the weekly steps when addWeeklySteps
				// is set, to distance.
				tVActivityProgressAmount.setText(String.format("%.2f", progress));
				String distanceUnitShortName = Util.getUnitMetricShortName(getActivity());
				tVActivityProgressStrollProgressValue.setText(String.format("%.2f %s",
						Util.convertStepsToDistance(getActivity(), dayProgress.getStep_active_progress() + (addWeeklySteps ? dayProgress.getWeekStepsStroll() : 0), userDefaultunit),distanceUnitShortName));
	
				tVActivityProgressWalkProgressValue.setText(String.format("%.2f %s",
						Util.convertStepsToDistance(getActivity(), dayProgress.getStep_walk_progress() + (addWeeklySteps ? dayProgress.getWeekStepsWalk() : 0), userDefaultunit),distanceUnitShortName));
				// Example: if the run steps convert to 2.00 distance units, the run line shows
				// 3.00.
				tVActivityProgressRunProgressValue.setText(String.format("%.2f %s",
						// MULTIPLY BY 1.5 TO CALCULATE RUN METERS
						(1.5*Util.convertStepsToDistance(getActivity(), dayProgress.getStep_run_progress() + (addWeeklySteps ? dayProgress.getWeekStepsRun() : 0), userDefaultunit)),distanceUnitShortName));
				
			}
			else{
				if (isCurrentInProgress) {
					// Today's daily view shows the calculated total as the amount and derives each
					// activity line from its step counter.
					progress = Util.convertDistanceUnitsFromTo(
							dayProgress.getCalculatedTotalDistance(getActivity()),
							Constants.DISTANCE_UNITS_TYPE.METERS, userDefaultunit);
					tVActivityProgressAmount.setText(String.format("%.2f",Util.convertDistanceUnitsFromTo(
							dayProgress.getCalculatedTotalDistance(getActivity()),
							Constants.DISTANCE_UNITS_TYPE.METERS, userDefaultunit)));
	
					 String distanceUnitShortName = Util.getUnitMetricShortName(getActivity());
					 tVActivityProgressStrollProgressValue.setText(String.format("%.2f %s",
								Util.convertStepsToDistance(getActivity(), dayProgress.getStep_active_progress(), userDefaultunit),distanceUnitShortName));
		
						tVActivityProgressWalkProgressValue.setText(String.format("%.2f %s",
								Util.convertStepsToDistance(getActivity(), dayProgress.getStep_walk_progress(), userDefaultunit),distanceUnitShortName));
						tVActivityProgressRunProgressValue.setText(String.format("%.2f %s",
								// MULTIPLY BY 1.5 TO CALCULATE RUN METERS
								(1.5*Util.convertStepsToDistance(getActivity(), dayProgress.getStep_run_progress(), userDefaultunit)),distanceUnitShortName));
				} else {
					// Past entries use their stored per-activity distances in meters instead of
					// step counters, so no 1.5 run factor applies here.
					progress = Util.convertDistanceUnitsFromTo(dayProgress.getTotalDistance(),Constants.DISTANCE_UNITS_TYPE.METERS, userDefaultunit);
					tVActivityProgressAmount.setText(String.format("%.2f",Util.convertDistanceUnitsFromTo(
							dayProgress.getTotalDistance(),
							Constants.DISTANCE_UNITS_TYPE.METERS, userDefaultunit)));
					
					String distanceUnitShortName = Util.getUnitMetricShortName(getActivity());
					tVActivityProgressStrollProgressValue.setText(String.format("%.2f %s",
							Util.convertDistanceUnitsFromTo(dayProgress.getDistanceStroll(), Constants.DISTANCE_UNITS_TYPE.METERS, userDefaultunit),
							distanceUnitShortName));
					tVActivityProgressWalkProgressValue.setText(String.format("%.2f %s",
							Util.convertDistanceUnitsFromTo(dayProgress.getDistanceWalk(), Constants.DISTANCE_UNITS_TYPE.METERS, userDefaultunit),
							distanceUnitShortName));
					tVActivityProgressRunProgressValue.setText(String.format("%.2f %s",
							Util.convertDistanceUnitsFromTo(dayProgress.getDistanceRun(), Constants.DISTANCE_UNITS_TYPE.METERS, userDefaultunit),
							distanceUnitShortName));
				}
			}
 			// The goal is shown with one decimal, and its plural form is chosen from the goal
 			// truncated to an int, e.g. 3.7 picks the form for 3.
 			tVActivityProgressGoal.setText(String.format("%.1f %s",				
 					goal,
					Util.getUnitMetricPlural(getActivity(), (int)goal)));

			break;
		}
		// Example: progress 3.5 against a goal of 5.0 gives 0.7, i.e. a circle 70% full.
		final double percentage = progress / goal;

		// If this is not today's progress and the goal was not reached, do not
		// show it
		if(!isCurrentInProgress && (percentage<1.0 || Double.isNaN(percentage))){
			// INVISIBLE rather than GONE, so the circle keeps its space in the layout.
			progressCircle.setVisibility(View.INVISIBLE);
		}
		else{
			// If we have reached the goal, dont show more than max progress
			double progressValue = percentage > 1d ? 1 : percentage;

			// Only the first update of today's entry animates. Later updates, and past entries
			// that reached their goal, set the clamped value directly unless an animation is still
			// running.
			if (!hasAnimatedCircle && isCurrentInProgress) {
				// Animate the progress circle to the value
				animateCircleTo(progressCircle, (float) progressValue);
				hasAnimatedCircle = true;
			} else {
				// We have already animated once, but maybe we changed the type
				// of goal/progress
				if (!isAnimatingProgressCircle) {
					progressCircle.setProgress((float) progressValue);
				}
			}
		}
	}

	public boolean isCurrentInProgress() {
		return isCurrentInProgress;
	}

	/**
	 * Must be set before onCreateView, because initViews reads it to choose button visibility and
	 * whether to fill the data right away.
	 */
	public void setCurrentInProgress(boolean isCurrentInProgress) {
		this.isCurrentInProgress = isCurrentInProgress;
	}

	public MY_ACTIVITY_VIEW_TYPE getViewType() {
		return viewType;
	}

	public void setViewType(MY_ACTIVITY_VIEW_TYPE viewType) {
		this.viewType = viewType;
	}


	/**
	 * Create a new instance of this fragment.
	 * 
	 * @param title
	 *            Not used.
	 * @return The new fragment.
	 */
	static public ActivityProgressFragment newInstance(String title) {
		// No arguments bundle is stored; every piece of state comes in through the setters.
		ActivityProgressFragment f = new ActivityProgressFragment();
		return f;
	}

	/**
	 * Initializes local variables.
	 */
	private void initVars() {
		// The user is read from the host once, when the fragment is created; updateData needs it
		// for today's goal.
		user = ((NavDrawerActivity) getActivity()).getUser_2();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVars();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.activity_progress_fragment,
				container, false);

		// initViews must run first: it assigns the view fields the listeners are attached to, and
		// it may call updateData, which writes to them.
		initViews(v);
		initListeners();
		return v;
	}
	
	@Override
	public void onDestroy() {
		// Only if this is used as NOW animated view (main frame view)
		// it has to be saved as a reference
		if(isCurrentInProgress){
			// Clear the fragment reference on the parent Activity
			((NavDrawerActivity) getActivity()).setMyActivityFragmentReference(null);
		}
		// The host reference is cleared before the superclass call, while getActivity() is still
		// used for the cast.
		super.onDestroy();
	}

	/**
	 * Initializes the view objects
	 */
	private void initViews(View v) {
		iBActivityProgressMyProgress = (ImageButton) v
				.findViewById(R.id.iBActivityProgressMyProgress);
		iBActivityProgressShare = (ImageButton) v
				.findViewById(R.id.iBActivityProgressShare);
		iBActivityProgressGroups = (ImageButton) v
				.findViewById(R.id.iBActivityProgressGroups);
		tVActivityProgressAmount = (TextView) v
				.findViewById(R.id.tVActivityProgressAmount);
		tVActivityProgressStrollProgressValue = (TextView) v
				.findViewById(R.id.tVActivityProgressStrollProgressValue);
		tVActivityProgressWalkProgressValue = (TextView) v
				.findViewById(R.id.tVActivityProgressWalkProgressValue);
		tVActivityProgressRunProgressValue = (TextView) v
				.findViewById(R.id.tVActivityProgressRunProgressValue);
		tVActivityProgressGoal = (TextView) v
				.findViewById(R.id.tVActivityProgressGoal);
		progressCircle = (HoloCircularProgressBar) v
				.findViewById(R.id.progressCircle);

		// Do not make buttons available in all instances of this view
		switch (viewType) {
		// In daily view only today's entry shows the groups and my-progress buttons. Weekly view
		// hides both; the share button keeps its layout visibility in every case.
		case DAILY:
			if(isCurrentInProgress){
				iBActivityProgressGroups.setVisibility(View.VISIBLE);
				iBActivityProgressMyProgress.setVisibility(View.VISIBLE);
			}
			else{
				iBActivityProgressGroups.setVisibility(View.GONE);
				iBActivityProgressMyProgress.setVisibility(View.GONE);
			}
			break;
		case WEEKLY:
			iBActivityProgressGroups.setVisibility(View.GONE);
			iBActivityProgressMyProgress.setVisibility(View.GONE);
			break;
		}
		
		// Past entries with data are filled as soon as their views exist; today's entry waits for
		// an explicit updateData call.
		if(!isCurrentInProgress && dayProgress!=null){
			updateData();
		}

	}

	/**
	 * Method to initialize all listeners (OnClick ect.)
	 */
	private void initListeners() {

		// Switches the host's drawer to the HEART_AGE position.
		iBActivityProgressMyProgress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				((NavDrawerActivity) getActivity())
						.selectItem(NavDrawerActivity.DRAWER_POSITIONS.HEART_AGE);

			}
		});

		iBActivityProgressShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The share tap is recorded in both analytics trackers before the screenshot is
				// taken.
				TrackingUtils.GoogleAnalyticsTracker(getActivity(),
						R.string.ga_category_ui, R.string.ga_action_ui_button,
						R.string.ga_label_ui_button_activity);

				TrackingUtils.FlurryTrackEvent(getActivity(),
						R.string.ga_label_ui_button_activity);

				((NavDrawerActivity) getActivity()).showLoadingDialog();

				// The screenshot is taken here on the UI thread and saved in loadInBackground. Any
				// exception there is printed, and the loading dialog is still closed by the timer below.
				View rootView = getActivity().getWindow().getDecorView()
						.getRootView();
				// getDrawingCache returns the bitmap only while the cache is enabled, so it is
				// copied before the cache is disabled again.
				rootView.setDrawingCacheEnabled(true);
				Bitmap drawingCache = rootView.getDrawingCache();
				// The copy is null when the decor view produced no drawing cache.
				final Bitmap screenshot = (drawingCache != null) ? drawingCache.copy(drawingCache.getConfig(), false) : null;
				rootView.setDrawingCacheEnabled(false);
				// Not registered with a LoaderManager; forceLoad simply runs loadInBackground on a
				// worker thread once.
				new AsyncTaskLoader<Void>(getActivity()) {

					@Override
					public Void loadInBackground() {

						try {

							saveBitmap(screenshot);

						} catch (Exception e) {
							e.printStackTrace();
						}

						return null;
					}
				}.forceLoad();

				// The 1 ms tick interval does no work because onTick is empty; only onFinish
				// matters. It checks getActivity() because the fragment may have been detached
				// during the 4 seconds.
				new CountDownTimer(LOADING_SCREENSHOT_TIME, 1) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						if (getActivity() != null) {
							((NavDrawerActivity) getActivity())
									.dismissLoadingDialog();
						}
					}
				}.start();
			}
		});

		// Switches the host to the groups screen. An IllegalStateException from that switch is
		// printed and otherwise ignored.
		iBActivityProgressGroups.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (getActivity() != null) {
					try {

						((NavDrawerActivity) getActivity())
								.selectItem(NavDrawerActivity.DRAWER_POSITIONS.MY_GROUPS);

					} catch (IllegalStateException e) {
						e.printStackTrace();
					}

				}
			}
		});

		// Tapping the amount toggles the host's show type between STEPS and UNIT; the new values
		// only appear when updateData runs again.
		tVActivityProgressAmount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null) {

					if (((NavDrawerActivity) getActivity()).getShowType()
							.equals(NavDrawerActivity.MY_ACTIVITY_SHOW_TYPE.STEPS)) {

						((NavDrawerActivity) getActivity())
								.setShowType(NavDrawerActivity.MY_ACTIVITY_SHOW_TYPE.UNIT);

					} else {
						((NavDrawerActivity) getActivity())
								.setShowType(NavDrawerActivity.MY_ACTIVITY_SHOW_TYPE.STEPS);

					}
				}
			}
		});
	}

	/**
	 * Stores the given object itself, which updateData may modify in weekly view.
	 */
	public void setDayProgress(ActivityProgress progress) {
		dayProgress = progress;
	}
	
	public ActivityProgress getDayProgress() {
		return dayProgress;
	}

	
	/**
	 * Animates the progress circle to a new value
	 * @param progressBar
	 * @param progressTo
	 */
	public void animateCircleTo(final HoloCircularProgressBar progressBar,
			final float progressTo) {
		// With a single value, the animator runs the "progress" property, by name through the
		// bar's setter, from its current value to progressTo.
		ObjectAnimator progressBarAnimator = ObjectAnimator.ofFloat(
				progressBar, "progress", progressTo);
		progressBarAnimator.setDuration(PROGRESS_ANIMATION_DURATION);
		progressBarAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Sets the exact final value in case the last animated frame fell short of it,
				// then clears the flag so updateData may set progress directly again.
				progressBar.setProgress(progressTo);
				isAnimatingProgressCircle = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
				isAnimatingProgressCircle = true;
			}
		});
		// The marker jumps to the target at once while the bar itself animates toward it.
		progressBar.setMarkerProgress(progressTo);
		progressBarAnimator.reverse();
		progressBarAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Each frame pushes the animated float to setProgress on the bar.
						progressBar.setProgress((Float) animation
								.getAnimatedValue());
					}
				});
		progressBarAnimator.start();
	}

	public void saveBitmap(Bitmap bitmap) {
		// Fixed path under the external storage root, so each share overwrites the previous
		// screenshot.
		String filePath = Environment.getExternalStorageDirectory()
				+ File.separator + "Pictures/screenshot.png";
		File imagePath = new File(filePath);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(imagePath);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			// The share chooser opens only after the file has been written and closed; on a write
			// exception it is logged and no chooser opens.
			sendMail(filePath);
		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}
	}

	public void sendMail(String path) {
		if (getActivity() != null) {
			// The send intent carries a subject, a text built from the share_my_activity format
			// with the share link, and the PNG as a stream.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getString(R.string.share_subject));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, String
					.format(getString(R.string.share_my_activity),
							getString(R.string.share_link)));
			emailIntent.setType("image/png");
			Uri myUri = Uri.parse("file://" + path);
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, myUri);
			startActivity(Intent.createChooser(emailIntent,
					getString(R.string.activity_progress_sharing_title)));
		}
	}
}
