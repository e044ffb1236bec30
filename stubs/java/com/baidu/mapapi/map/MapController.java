// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.MapController: sets the map's zoom and centre; each change is told to the map's status listener.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(float zoom) {
		mapView.getMapStatus().zoom = zoom;
		mapView.statusChanged();
	}

	/**
	 * Moves at once here, where the SDK animates the move.
	 */
	public void animateTo(GeoPoint point) {
		mapView.getMapStatus().targetGeo = point;
		mapView.statusChanged();
	}
}
