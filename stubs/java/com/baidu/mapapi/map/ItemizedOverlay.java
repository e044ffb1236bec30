// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.ItemizedOverlay: a layer of markers; a tap on one is delivered by calling onTap(index).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	/**
	 * Called when the marker at index is tapped.
	 */
	public boolean onTap(int index) {
		return false;
	}

	/**
	 * Called when the map is tapped at pt.
	 */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
