// Stand-in for the Baidu map SDK 2.x interface com.baidu.mapapi.map.MKMapStatusChangeListener: told when the map's zoom or centre changes.
package com.baidu.mapapi.map;

public interface MKMapStatusChangeListener {

	void onMapStatusChange(MKMapStatus status);
}
