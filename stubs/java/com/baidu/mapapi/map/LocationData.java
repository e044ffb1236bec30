// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.LocationData: the position shown by MyLocationOverlay.
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;
	public double longitude;
}
