/*
 * Root object Gson builds from the graph response: status text and error code, four ranges of
 * chart data, weekly progress figures, and an overall distance kept as text. After parsing,
 * GraphLoader calls calculateTotal on all, eightWeeks, month and week in that order, so a missing
 * range stops totals for the ranges after it.
 */
package com.solrara.groundmiles.graph.model;

import com.google.gson.annotations.SerializedName;

public class BupaGraphObject {
	
	/**
	 * Mapped by field name, as are responseErrorCode, all, week, month and progress.
	 */
	private String responseTxt;

	private int responseErrorCode;
	
	private BupaGraphData all;
	private BupaGraphData week;
	private BupaGraphData month;
    /**
     * Read from "eight_weeks"; GraphLoader totals this range second.
     */
    @SerializedName("eight_weeks")
    private BupaGraphData eightWeeks;

	private BupaGraphProgress progress;
	/**
	 * Kept as the raw string from the response; callers must parse it themselves to do arithmetic.
	 */
	@SerializedName("total_distance")
	private String totalDistance;

	public String getResponseTxt() {
		return responseTxt;
	}

	public void setResponseTxt(String responseTxt) {
		this.responseTxt = responseTxt;
	}

	public int getResponseErrorCode() {
		return responseErrorCode;
	}

	public void setResponseErrorCode(int responseErrorCode) {
		this.responseErrorCode = responseErrorCode;
	}

	public BupaGraphData getAll() {
		return all;
	}

	public void setAll(BupaGraphData all) {
		this.all = all;
	}

	public BupaGraphData getWeek() {
		return week;
	}

	public void setWeek(BupaGraphData week) {
		this.week = week;
	}

	public BupaGraphData getMonth() {
		return month;
	}

	public void setMonth(BupaGraphData month) {
		this.month = month;
	}

	public BupaGraphProgress getProgress() {
		return progress;
	}

	public void setProgress(BupaGraphProgress progress) {
		this.progress = progress;
	}

	public String getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(String totalDistance) {
		this.totalDistance = totalDistance;
	}

    public BupaGraphData getEightWeeks() {
        return eightWeeks;
    }

    public void setEightWeeks(BupaGraphData eightWeeks) {
        this.eightWeeks = eightWeeks;
    }
}
