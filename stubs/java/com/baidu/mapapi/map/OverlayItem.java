// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.OverlayItem: a marker with its point, title and drawable.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private Drawable marker;

	/**
	 * Drops snippet, which the SDK keeps for getSnippet.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getMarker() {
		return marker;
	}
}
