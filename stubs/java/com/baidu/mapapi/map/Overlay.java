// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.Overlay: a layer kept in MapView.getOverlays().
package com.baidu.mapapi.map;

public class Overlay {
}
