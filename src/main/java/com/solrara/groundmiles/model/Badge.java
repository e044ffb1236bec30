/*
 * Serializable pair of a badge kind and its count; the kind is fixed by the constructor while
 * quantity can change later.
 */
package com.solrara.groundmiles.model;

import com.solrara.groundmiles.main.BupaGroundMilesApp;

import java.io.Serializable;

/**
 * A badge kind and how many times the user has earned it.
 */
public class Badge implements Serializable {

	/**
	 * Fixed so Java serialization still reads stored badges after compatible changes to this
	 * class.
	 */
	private static final long serialVersionUID = 4411307264183962913L;
	private BupaGroundMilesApp.BADGES name;
	private int quantity;

	public Badge(BupaGroundMilesApp.BADGES name, int quantity) {
		this.name = name;
		this.quantity = quantity;
	}

	public BupaGroundMilesApp.BADGES getName() {
		return name;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
