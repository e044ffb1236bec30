/*
 * Gson target for the per-activity distance series, each read from its snake_case key. Index i of
 * every list is taken to describe the same day, because calculateTotal sums across the lists by
 * position.
 */
package com.solrara.groundmiles.graph.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BupaGraphDataElement {

	@SerializedName("distance_run")
	private ArrayList<BupaGraphDataElementItem> distanceRun;
	@SerializedName("distance_walk")
	private ArrayList<BupaGraphDataElementItem> distanceWalk;
	@SerializedName("distance_stroll")
	private ArrayList<BupaGraphDataElementItem> distanceStroll;
    /**
     * No serialized name is given, so Gson would map a JSON key "distanceTotal". In this flow it
     * is filled by BupaGraphData.calculateTotal, which replaces any parsed value.
     */
    private ArrayList<BupaGraphDataElementItem> distanceTotal;

    public ArrayList<BupaGraphDataElementItem> getDistanceTotal() {
        return distanceTotal;
    }

    public void setDistanceTotal(ArrayList<BupaGraphDataElementItem> distanceTotal) {
        this.distanceTotal = distanceTotal;
    }

    public ArrayList<BupaGraphDataElementItem> getDistanceStroll() {
		return distanceStroll;
	}

	public void setDistanceStroll(ArrayList<BupaGraphDataElementItem> distanceStroll) {
		this.distanceStroll = distanceStroll;
	}

	public ArrayList<BupaGraphDataElementItem> getDistanceWalk() {
		return distanceWalk;
	}

	public void setDistanceWalk(ArrayList<BupaGraphDataElementItem> distanceWalk) {
		this.distanceWalk = distanceWalk;
	}

	public ArrayList<BupaGraphDataElementItem> getDistanceRun() {
		return distanceRun;
	}

	public void setDistanceRun(ArrayList<BupaGraphDataElementItem> distanceRun) {
		this.distanceRun = distanceRun;
	}

}
