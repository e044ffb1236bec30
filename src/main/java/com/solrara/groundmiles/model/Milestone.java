/*
 * Holds a user's current daily and weekly goals, total distance and counts of goals reached,
 * filled from one JSON object by parseMilestones.
 */
package com.solrara.groundmiles.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Milestone implements Serializable {

	private static final long serialVersionUID = -516408103337392822L;
	private int currrentDailyGoal;
	private int currrentWeeklyGoal;
	private int totalDistance;
	private int dailyGoalsReached;
	private int weeklyGoalsReached;

	public int getCurrrentDailyGoal() {
		return currrentDailyGoal;
	}

	/**
	 * All five keys are required: getInt throws JSONException for a missing or non-numeric value,
	 * and nothing is returned on failure. Numeric values are coerced to int, so a total_distance
	 * of 12.7 is truncated to 12, and a numeric string such as "5" is accepted.
	 */
	public static Milestone parseMilestones(JSONObject jsonObject) throws JSONException {
		// The instance comes from the implicit no-argument constructor and is then filled. The
		// setters are public, so callers may change values after parsing.
		Milestone milestones = new Milestone();
		milestones.setCurrrentDailyGoal(jsonObject.getInt("current_daily_goal"));
		milestones.setCurrrentWeeklyGoal(jsonObject.getInt("current_weekly_goal"));
		milestones.setDailyGoalsReached(jsonObject.getInt("daily_goals_reached"));
		milestones.setTotalDistance(jsonObject.getInt("total_distance"));
		milestones.setWeeklyGoalsReached(jsonObject.getInt("weekly_goals_reached"));
		return milestones;
	}

	public void setCurrrentDailyGoal(int currrentDailyGoal) {
		this.currrentDailyGoal = currrentDailyGoal;
	}

	public int getCurrrentWeeklyGoal() {
		return currrentWeeklyGoal;
	}

	public void setCurrrentWeeklyGoal(int currrentWeeklyGoal) {
		this.currrentWeeklyGoal = currrentWeeklyGoal;
	}

	public int getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(int totalDistance) {
		this.totalDistance = totalDistance;
	}

	public int getDailyGoalsReached() {
		return dailyGoalsReached;
	}

	public void setDailyGoalsReached(int dailyGoalsReached) {
		this.dailyGoalsReached = dailyGoalsReached;
	}

	public int getWeeklyGoalsReached() {
		return weeklyGoalsReached;
	}

	public void setWeeklyGoalsReached(int weeklyGoalsReached) {
		this.weeklyGoalsReached = weeklyGoalsReached;
	}
}
