/*
 * Holds one member's id, contact and name fields, distance and step count. A member is created
 * either all at once through the constructor, or empty and then filled through setters that return
 * this for chaining.
 */
package com.solrara.groundmiles.model;

public class Member {

	private int users_id;
	private String email;
	private String fb_id;
	private String first_name;
	private String last_name;
	private double total_distance;
	private int total_steps;

	/**
	 * The dailyDistance argument is stored as total_distance and read back through
	 * getTotal_distance; there is no separate daily field.
	 */
	public Member(int usersId, double dailyDistance, String email, String fbId, String firstName, String lastName, int totalSteps) {
		this.users_id = usersId;
		this.total_distance = dailyDistance;
		this.email = email;
		this.fb_id = fbId;
		this.first_name = firstName;
		this.last_name = lastName;
		this.total_steps = totalSteps;
	}

	public Member() {

	}

	public String getEmail() {
		return email;
	}

	public Member setEmail(String email) {
		this.email = email;
		return this;
	}

	public String getFb_id() {
		return fb_id;
	}

	public Member setFb_id(String fb_id) {
		this.fb_id = fb_id;
		return this;
	}

	public String getFirst_name() {
		return first_name;
	}

	public Member setFirst_name(String first_name) {
		this.first_name = first_name;
		return this;
	}

	public String getLast_name() {
		return last_name;
	}

	public Member setLast_name(String last_name) {
		this.last_name = last_name;
		return this;
	}

	/**
	 * The primitive field is boxed on return, so the result is never null. After the no-argument
	 * constructor with no setter call, it is 0.0.
	 */
	public Double getTotal_distance() {
		return total_distance;
	}

	public Member setTotal_distance(double total_distance) {
		this.total_distance = total_distance;
		return this;
	}

	public int getTotal_steps() {
		return total_steps;
	}

	public Member setTotal_steps(int total_steps) {
		this.total_steps = total_steps;
		return this;
	}

	public int getUsers_id() {
		return users_id;
	}

	public Member setUsers_id(int users_id) {
		this.users_id = users_id;
		return this;
	}
}
