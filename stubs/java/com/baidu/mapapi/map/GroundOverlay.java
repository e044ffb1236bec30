// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.GroundOverlay: a layer of ground images.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class GroundOverlay extends Overlay {

	private final List<Ground> grounds = new ArrayList<Ground>();

	public GroundOverlay(MapView mapView) {
	}

	public void addGround(Ground ground) {
		grounds.add(ground);
	}

	public List<Ground> getGrounds() {
		return grounds;
	}
}
