// Stand-in for the Google Maps Android API class com.google.android.gms.maps.UiSettings: the map controls, which the stand-in map does not draw.
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
