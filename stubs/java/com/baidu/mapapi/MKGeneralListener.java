// Stand-in for the Baidu map SDK 2.x interface com.baidu.mapapi.MKGeneralListener: the network and key-check callbacks BMapManager reports to.
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
