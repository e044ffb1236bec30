// Stand-in for the Google Maps Android API class com.google.android.gms.maps.GoogleMap: draws nothing, keeps the circles, markers, camera and listeners so they can be read back.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Read back with getCircles, getMarkers, getCameraPosition, isMyLocationEnabled and
 * getOnMarkerClickListener. The my-location fix is whatever setMyLocation was given. A camera
 * move tells the camera change listener on the main looper.
 */
public final class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private final List<CircleOptions> mCircles = new ArrayList<CircleOptions>();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);
	private boolean mMyLocationEnabled;
	private Location mMyLocation;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMarkerClickListener mOnMarkerClickListener;

	GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	/**
	 * Sets the fix getMyLocation reports while the my-location layer is enabled.
	 */
	public void setMyLocation(Location location) {
		mMyLocation = location;
	}

	public Location getMyLocation() {
		return mMyLocationEnabled ? mMyLocation : null;
	}

	public void clear() {
		mCircles.clear();
		mMarkers.clear();
	}

	/**
	 * Moves at once here and tells the listener once. The Maps API animates and reports the
	 * position when the move settles.
	 */
	public void animateCamera(CameraUpdate update) {
		mCameraPosition = update.mPosition;
		final CameraPosition position = mCameraPosition;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnCameraChangeListener != null) {
					mOnCameraChangeListener.onCameraChange(position);
				}
			}
		});
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/**
	 * Returns nothing here; the Maps API returns the added Circle.
	 */
	public void addCircle(CircleOptions options) {
		mCircles.add(options);
	}

	public List<CircleOptions> getCircles() {
		return new ArrayList<CircleOptions>(mCircles);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	/**
	 * No tap ever reaches this listener here; only getOnMarkerClickListener reads it.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return mOnMarkerClickListener;
	}
}
