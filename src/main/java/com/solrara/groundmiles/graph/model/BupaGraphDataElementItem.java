/*
 * One chart point: a day label, a distance and a goal. Gson fills the fields directly without
 * calling setters, so the setter logging runs only on explicit calls such as those in
 * calculateTotal.
 */
package com.solrara.groundmiles.graph.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class BupaGraphDataElementItem {
	
	private String day;
	private double distance;

    @SerializedName("goal")
    private double goal;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
        Log.e("BupaGraphDataElementItem", "day: " + day);
		this.day = day;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

    public double getGoal() {
        return goal;
    }

    public void setGoal(double goal) {
        Log.e("BupaGraphDataElementItem", "goal: " + goal);
        this.goal = goal;
    }
}
