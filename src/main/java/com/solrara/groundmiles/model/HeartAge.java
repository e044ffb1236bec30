/*
 * Holds a heart age result: the computed heart age, the user's actual age, the last request text,
 * a first-time flag and an optional list of weekly entries.
 */
package com.solrara.groundmiles.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HeartAge implements Serializable {

	private static final long serialVersionUID = 7279546324790744488L;
	
	private int heartAge;
	private int yourAge;
	private String lastRequest;
	private boolean isFisrtTime;
	private ArrayList<HeartAgeWeek> weeks;
	
	
	
	/**
	 * Parameter order is last request, actual age, heart age; the two ints share a type, so
	 * swapping them compiles without warning. weeks stays null and the first-time flag stays false
	 * until set.
	 */
	public HeartAge( String lastRequest, int yourAge , int heartAge) {
		super();
		this.lastRequest = lastRequest;
		this.yourAge = yourAge;
		this.heartAge = heartAge;
	}
	public String getLastRequest() {
		return lastRequest;
	}
	public void setLastRequest(String lastRequest) {
		this.lastRequest = lastRequest;
	}
	public int getYourAge() {
		return yourAge;
	}
	public void setYourAge(int yourAge) {
		this.yourAge = yourAge;
	}
	public int getHeartAge() {
		return heartAge;
	}
	public void setHeartAge(int heartAge) {
		this.heartAge = heartAge;
	}
	public ArrayList<HeartAgeWeek> getWeeks() {
		return weeks;
	}
	public void setWeeks(ArrayList<HeartAgeWeek> weeks) {
		this.weeks = weeks;
	}
	public boolean isFisrtTime() {
		return isFisrtTime;
	}
	public void setFisrtTime(boolean isFisrtTime) {
		this.isFisrtTime = isFisrtTime;
	}

}
