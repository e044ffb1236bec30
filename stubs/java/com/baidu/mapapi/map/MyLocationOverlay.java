// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.MyLocationOverlay: the layer marking the user's position.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getMyLocation() {
		return data;
	}

	/**
	 * Shows the compass; this map draws nothing.
	 */
	public void enableCompass() {
	}
}
