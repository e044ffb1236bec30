/*
 * Draws one page of three milestone circles for a badge category, filling each ring by how far the
 * user's recorded distance has reached it. setData stores the milestone, the page index and the
 * category. onCreateView inflates the layout, and initViews binds the views and then calls
 * refreshInfo. refreshInfo picks colours by category, converts the stored meters into the user's
 * unit, works out the page's three thresholds and sets each ring's progress, label colour and
 * overlay visibility. setData therefore has to run before the view is created, because refreshInfo
 * is only called from initViews here.
 */
package com.solrara.groundmiles.mybadges;

import static com.solrara.groundmiles.main.BupaGroundMilesApp.PARAMETERS.METRIC_TYPE;

import android.os.Bundle;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants.DISTANCE_UNITS_TYPE;
import com.solrara.groundmiles.model.Milestone;
import com.solrara.groundmiles.mybadges.MyBadgesMilestoneAdapter.MILESTONE_TYPE;
import com.solrara.groundmiles.util.Util;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

/**
 * Each instance is a single page of a series; the page index only shifts the thresholds, while the
 * category picks the colours, the distance source and the step size.
 */
public class MyBadgesMilestoneCircles extends Fragment {

	/**
	 * Starts as an empty Milestone so refreshInfo has an object to read even if setData is never
	 * called.
	 */
	private Milestone milestone = new Milestone();
	/**
	 * Zero-based page index; each page moves the thresholds on by three steps.
	 */
	private int position;
	/**
	 * Any value other than DAILY or WEEKLY takes the switch's default branch, which uses the
	 * purple colours and the total distance.
	 */
	private MILESTONE_TYPE type = MILESTONE_TYPE.TOTAL;

	/**
	 * Reads the view fields directly, so it must only run after initViews has bound them; calling
	 * it earlier dereferences null fields.
	 */
	public void refreshInfo() {

		final double totalDistance;
		final double amount;

		// Every branch assigns both final locals, which satisfies Java's definite-assignment rule
		// for the code after the switch.
		switch (type) {
		case DAILY:
			iVMilestoneFirst
					.setImageResource(R.drawable.milestone_circle_orange_shape);
			iVMilestoneSecond
					.setImageResource(R.drawable.milestone_circle_orange_shape);
			iVMilestoneThird
					.setImageResource(R.drawable.milestone_circle_orange_shape);

			pCMilestoneFirst.setProgressColor(getResources().getColor(
					R.color.milestones_orange));
			pCMilestoneSecond.setProgressColor(getResources().getColor(
					R.color.milestones_orange));
			pCMilestoneThird.setProgressColor(getResources().getColor(
					R.color.milestones_orange));

			// Declared in this case but in scope for the whole switch block, so the later cases
			// reassign it without declaring it again. Any value other than KILOMETERS, null
			// included, goes to the miles branch.
			DISTANCE_UNITS_TYPE unitsType = (DISTANCE_UNITS_TYPE) ((BaseActivity) getActivity())
					.getSerializableParameter(METRIC_TYPE);

			if (unitsType == DISTANCE_UNITS_TYPE.KILOMETERS) {

				totalDistance = Util
						.convertDistanceUnitsFromTo(
								milestone.getDailyGoalsReached(),
								DISTANCE_UNITS_TYPE.METERS,
								DISTANCE_UNITS_TYPE.KILOMETERS);

				// The daily step is 10 km. For miles the same 10 km is converted, so a step covers
				// the same ground in either unit.
				amount = 10;
			} else {

				totalDistance = Util
						.convertDistanceUnitsFromTo(
								milestone.getDailyGoalsReached(),
								DISTANCE_UNITS_TYPE.METERS,
								DISTANCE_UNITS_TYPE.MILES);

				amount = Util.convertDistanceUnitsFromTo(10.0,
						DISTANCE_UNITS_TYPE.KILOMETERS,
						DISTANCE_UNITS_TYPE.MILES);
			}

			break;
		// Same pattern with weekly goal distance and a 50 km step.
		case WEEKLY:
			iVMilestoneFirst
					.setImageResource(R.drawable.milestone_circle_green_shape);
			iVMilestoneSecond
					.setImageResource(R.drawable.milestone_circle_green_shape);
			iVMilestoneThird
					.setImageResource(R.drawable.milestone_circle_green_shape);

			pCMilestoneFirst.setProgressColor(getResources().getColor(
					R.color.milestones_green));
			pCMilestoneSecond.setProgressColor(getResources().getColor(
					R.color.milestones_green));
			pCMilestoneThird.setProgressColor(getResources().getColor(
					R.color.milestones_green));
			unitsType = (DISTANCE_UNITS_TYPE) ((BaseActivity) getActivity())
					.getSerializableParameter(METRIC_TYPE);

			if (unitsType == DISTANCE_UNITS_TYPE.KILOMETERS) {

				totalDistance = Util
						.convertDistanceUnitsFromTo(
								milestone.getWeeklyGoalsReached(),
								DISTANCE_UNITS_TYPE.METERS,
								DISTANCE_UNITS_TYPE.KILOMETERS);

				amount = 50;
			} else {

				totalDistance = Util
						.convertDistanceUnitsFromTo(
								milestone.getWeeklyGoalsReached(),
								DISTANCE_UNITS_TYPE.METERS,
								DISTANCE_UNITS_TYPE.MILES);

				amount = Util.convertDistanceUnitsFromTo(50.0,
						DISTANCE_UNITS_TYPE.KILOMETERS,
						DISTANCE_UNITS_TYPE.MILES);
			}

			break;

		// Same pattern with total distance and a 25 km step.
		default:

			iVMilestoneFirst
					.setImageResource(R.drawable.milestone_circle_purple_shape);
			iVMilestoneSecond
					.setImageResource(R.drawable.milestone_circle_purple_shape);
			iVMilestoneThird
					.setImageResource(R.drawable.milestone_circle_purple_shape);

			pCMilestoneFirst.setProgressColor(getResources().getColor(
					R.color.milestones_purple));
			pCMilestoneSecond.setProgressColor(getResources().getColor(
					R.color.milestones_purple));
			pCMilestoneThird.setProgressColor(getResources().getColor(
					R.color.milestones_purple));

			unitsType = (DISTANCE_UNITS_TYPE) ((BaseActivity) getActivity())
					.getSerializableParameter(METRIC_TYPE);

			if (unitsType == DISTANCE_UNITS_TYPE.KILOMETERS) {

				totalDistance = Util
						.convertDistanceUnitsFromTo(
								milestone.getTotalDistance(),
								DISTANCE_UNITS_TYPE.METERS,
								DISTANCE_UNITS_TYPE.KILOMETERS);

				amount = 25;
			} else {

				totalDistance = Util
						.convertDistanceUnitsFromTo(
								milestone.getTotalDistance(),
								DISTANCE_UNITS_TYPE.METERS,
								DISTANCE_UNITS_TYPE.MILES);

				amount = Util.convertDistanceUnitsFromTo(25.0,
						DISTANCE_UNITS_TYPE.KILOMETERS,
						DISTANCE_UNITS_TYPE.MILES);
			}

		}

		// Each page shows three consecutive milestones, one step apart
		double firstCircleAmount = position * (3 * amount) + amount;
		// Worked example: page 1 with a 10 km step gives thresholds 1*30+10=40, 50 and 60.
		double secondCircleAmount = position * (3 * amount) + amount * 2;
		double thirdCircleAmount = position * (3 * amount) + amount * 3;

		// The int cast truncates, so thresholds in miles, which are not whole numbers, are shown
		// as whole-number labels.
		tVMilestoneFirstAmount.setText((int) firstCircleAmount + "");
		tVMilestoneSecondAmount.setText((int) secondCircleAmount + "");
		tVMilestoneThirdAmount.setText((int) thirdCircleAmount + "");

		// Each circle has three states. Passed: the overlay is shown, the label turns white and
		// the ring is full. Not started: the ring is empty. In progress: the ring shows a fraction
		// of the step. Because the test is a strict >, a distance exactly on the threshold lands
		// in the partial branch with progress 1 and the overlay stays hidden.
		if (totalDistance > firstCircleAmount) {
			iVMilestoneFirst.setVisibility(View.VISIBLE);
			pCMilestoneFirst.setProgress(1);
			tVMilestoneFirstAmount.setTextColor(getResources().getColor(
					android.R.color.white));
		} else if (totalDistance < firstCircleAmount - (amount)) {
			iVMilestoneFirst.setVisibility(View.INVISIBLE);
			tVMilestoneFirstAmount.setTextColor(getResources().getColor(
					R.color.milestones_gray));
			pCMilestoneFirst.setProgress(0);
		} else {
			iVMilestoneFirst.setVisibility(View.INVISIBLE);
			// Fraction of the way through this circle's band of width amount. With threshold 40,
			// step 10 and 45 km, the first circle is already passed; at 35 km this gives
			// (35-30)/10=0.5.
			float currentAmount = (float) ((totalDistance - (firstCircleAmount - amount)) / amount);
			tVMilestoneFirstAmount.setTextColor(getResources().getColor(
					R.color.milestones_gray));
			pCMilestoneFirst.setProgress(currentAmount);
		}

		// The not-started test compares against firstCircleAmount, which equals secondCircleAmount
		// minus amount, so the band start agrees with the fraction formula below. At 45 km this
		// circle gets (45-40)/10=0.5.
		if (totalDistance > secondCircleAmount) {
			iVMilestoneSecond.setVisibility(View.VISIBLE);
			tVMilestoneSecondAmount.setTextColor(getResources().getColor(
					android.R.color.white));
			pCMilestoneSecond.setProgress(1);
		} else if (totalDistance < firstCircleAmount) {
			iVMilestoneSecond.setVisibility(View.INVISIBLE);
			tVMilestoneSecondAmount.setTextColor(getResources().getColor(
					R.color.milestones_gray));

			pCMilestoneSecond.setProgress(0);
		} else {
			iVMilestoneSecond.setVisibility(View.INVISIBLE);

			float currentAmount = (float) ((totalDistance - (secondCircleAmount - amount)) / amount);
			tVMilestoneSecondAmount.setTextColor(getResources().getColor(
					R.color.milestones_gray));
			pCMilestoneSecond.setProgress(currentAmount);
		}

		// Continuing the example, 45 km is below secondCircleAmount (50), so this ring stays at 0.
		if (totalDistance > thirdCircleAmount) {
			iVMilestoneThird.setVisibility(View.VISIBLE);
			tVMilestoneThirdAmount.setTextColor(getResources().getColor(
					android.R.color.white));
			pCMilestoneThird.setProgress(1);
		} else if (totalDistance < secondCircleAmount) {
			iVMilestoneThird.setVisibility(View.INVISIBLE);
			tVMilestoneThirdAmount.setTextColor(getResources().getColor(
					R.color.milestones_gray));
			pCMilestoneThird.setProgress(0);

		} else {
			iVMilestoneThird.setVisibility(View.INVISIBLE);
			float currentAmount = (float) ((totalDistance - (thirdCircleAmount - amount)) / amount);
			tVMilestoneThirdAmount.setTextColor(getResources().getColor(
					R.color.milestones_gray));
			pCMilestoneThird.setProgress(currentAmount);
		}

		// Requests a redraw of each ring so the new colour and progress appear.
		pCMilestoneFirst.invalidate();
		pCMilestoneSecond.invalidate();
		pCMilestoneThird.invalidate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVars();
	}

	private void initVars() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the Fragment framework adds the returned view to the
		// container itself.
		final View v = inflater.inflate(R.layout.my_badges_milestone_circles,
				container, false);

		initViews(v);
		initListeners();

		return v;
	}

	private void initListeners() {

	}

	private HoloCircularProgressBar pCMilestoneFirst;
	private HoloCircularProgressBar pCMilestoneSecond;
	private HoloCircularProgressBar pCMilestoneThird;
	private TextView tVMilestoneFirstAmount;
	private TextView tVMilestoneSecondAmount;
	private TextView tVMilestoneThirdAmount;
	private ImageView iVMilestoneFirst;
	private ImageView iVMilestoneSecond;
	private ImageView iVMilestoneThird;

	/**
	 * Binds the layout's views to the fields and ends by calling refreshInfo, so the page is
	 * filled as soon as it is created, using whatever setData stored beforehand.
	 */
	private void initViews(final View v) {

		if (pCMilestoneFirst == null) {

			pCMilestoneFirst = (HoloCircularProgressBar) v
					.findViewById(R.id.pCMilestoneFirst);
		}

		pCMilestoneSecond = (HoloCircularProgressBar) v
				.findViewById(R.id.pCMilestoneSecond);
		pCMilestoneThird = (HoloCircularProgressBar) v
				.findViewById(R.id.pCMilestoneThird);

		tVMilestoneFirstAmount = (TextView) v
				.findViewById(R.id.tVMilestoneFirstAmount);
		tVMilestoneSecondAmount = (TextView) v
				.findViewById(R.id.tVMilestoneSecondAmount);
		tVMilestoneThirdAmount = (TextView) v
				.findViewById(R.id.tVMilestoneThirdAmount);
		iVMilestoneFirst = (ImageView) v.findViewById(R.id.iVMilestoneFirst);
		iVMilestoneSecond = (ImageView) v.findViewById(R.id.iVMilestoneSecond);
		iVMilestoneThird = (ImageView) v.findViewById(R.id.iVMilestoneThird);

		refreshInfo();

	}

	/**
	 * Only stores the values and does not redraw. Call it before onCreateView, or call refreshInfo
	 * afterwards once the views exist so the change shows.
	 */
	public void setData(final Milestone milestone, final int position,
			final MILESTONE_TYPE type) {

		this.milestone = milestone;
		this.position = position;
		this.type = type;
	}
}
