/*
 * Weekly progress figures from the response, each kept as a string exactly as received.
 */
package com.solrara.groundmiles.graph.model;

import com.google.gson.annotations.SerializedName;

public class BupaGraphProgress {

	/**
	 * The key is matched exactly, including its space, so the JSON must use that spelling or this
	 * field stays null.
	 */
	@SerializedName("percentage_to complete")
	private String percentageToComplete;

	@SerializedName("weekly_goal")
	private String weeklyGoal;

	@SerializedName("last_week_distance")
	private String lastWeekDistance;

	public String getPercentageToComplete() {
		return percentageToComplete;
	}

	public void setPercentageToComplete(String percentageToComplete) {
		this.percentageToComplete = percentageToComplete;
	}

	public String getWeeklyGoal() {
		return weeklyGoal;
	}

	public void setWeeklyGoal(String weeklyGoal) {
		this.weeklyGoal = weeklyGoal;
	}

	public String getLastWeekDistance() {
		return lastWeekDistance;
	}

	public void setLastWeekDistance(String lastWeekDistance) {
		this.lastWeekDistance = lastWeekDistance;
	}

}
