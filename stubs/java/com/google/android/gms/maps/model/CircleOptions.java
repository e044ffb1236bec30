// Stand-in for the Google Maps Android API class com.google.android.gms.maps.model.CircleOptions: a circle drawn on the stand-in map, read back with its getters.
package com.google.android.gms.maps.model;

public final class CircleOptions {

	private LatLng mCenter;
	private double mRadius;
	/**
	 * Starts at 0 here, unlike the Maps API, whose default stroke is opaque black.
	 */
	private int mStrokeColor;

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		mRadius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public LatLng getCenter() {
		return mCenter;
	}

	public double getRadius() {
		return mRadius;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}
}
