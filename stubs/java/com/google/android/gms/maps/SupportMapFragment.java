// Stand-in for the Google Maps Android API class com.google.android.gms.maps.SupportMapFragment: a support-v4 fragment showing a plain view and holding a stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	/**
	 * Never null here, unlike the Maps API, which gives null before the view is ready.
	 */
	public GoogleMap getMap() {
		return mMap;
	}
}
