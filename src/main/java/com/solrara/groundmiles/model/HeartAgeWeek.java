/*
 * Holds one weekly entry of a heart age result: a sign text plus three week and year counts,
 * passed in at construction and changeable through setters.
 */
package com.solrara.groundmiles.model;

import java.io.Serializable;

public class HeartAgeWeek implements Serializable{

	private static final long serialVersionUID = 469046036110784797L;
	
	private String finalSing;
	private int finalWeeks;
	private int weeks;
	private int years;
	
	
	
	/**
	 * Order is sign, final weeks, years, weeks; with three adjacent ints, a swapped argument
	 * compiles silently.
	 */
	public HeartAgeWeek(String singg, int finalWeeks, int years , int weeks) {
		super();
		this.finalSing = singg;
		this.finalWeeks = finalWeeks;
		this.years = years;
		this.weeks = weeks;
	}
	public String getSing() {
		return finalSing;
	}
	public void setSing(String singg) {
		this.finalSing = singg;
	}
	public int getFinalWeeks() {
		return finalWeeks;
	}
	public void setFinalWeeks(int weeks) {
		this.finalWeeks = weeks;
	}
	public int getWeeks() {
		return weeks;
	}
	public void setWeeks(int weeks) {
		this.weeks = weeks;
	}
	public int getYears() {
		return years;
	}
	public void setYears(int years) {
		this.years = years;
	}

}
