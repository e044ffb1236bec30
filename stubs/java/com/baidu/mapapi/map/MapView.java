// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.MapView: a plain view that keeps its overlays, zoom and centre instead of drawing a map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final MKMapStatus status = new MKMapStatus();
	private MKMapStatusChangeListener statusChangeListener;

	public MapView(Context context) {
		super(context);
	}

	/**
	 * Shows no zoom controls here, unlike the SDK, which adds them when on is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public MKMapStatus getMapStatus() {
		return status;
	}

	public void regMapStatusChangeListener(MKMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public void refresh() {
		invalidate();
	}

	void statusChanged() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(status);
		}
	}
}
