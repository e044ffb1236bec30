// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.MKMapStatus: the map's zoom level and centre.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKMapStatus {

	public float zoom;
	public GeoPoint targetGeo;
}
