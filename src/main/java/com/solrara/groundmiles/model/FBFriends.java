/*
 * Serializable holder of a friend's id, name and app user id, filled through setters.
 */
package com.solrara.groundmiles.model;

import java.io.Serializable;

/**
 * A Facebook friend; appId is the friend's user id in the app, set once the server knows the
 * friend.
 */
public class FBFriends implements Serializable {

	private static final long serialVersionUID = -6080422361985411620L;
	private String id;
	private String name;
	/**
	 * Stays 0 until setAppId is called.
	 */
	private int appId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

}
