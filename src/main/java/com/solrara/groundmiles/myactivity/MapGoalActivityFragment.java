/*
 * Shows a map centred on the device's position, with a circle whose radius is the distance still
 * to walk and markers built from the wal_sall resource arrays. The first location fix centres the
 * camera, draws the circle, adds one marker per array entry and stops location updates. Camera
 * changes hide the instruction text and show the markers only when zoomed in past MIN_ZOOM.
 * Tapping a marker opens a WalSallDialog for that entry. The position button repeats the fix using
 * the map's own location, and onDestroyView stops the updates and removes the nested map fragment.
 */
package com.solrara.groundmiles.myactivity;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.myactivity.walsall.WalSallDialog;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MapGoalActivityFragment extends SherlockFragment implements LocationListener {

	/**
	 * Minimum time in milliseconds and minimum distance in metres between updates passed to
	 * requestLocationUpdates.
	 */
	private static final long MIN_TIME = 1000L;
	private static final float MIN_DISTANCE = 100.0f;
	/**
	 * Used both as the zoom level the camera moves to on a fix and as the threshold for showing
	 * markers; a zoom exactly equal to it counts as zoomed out.
	 */
	private static final float MIN_ZOOM = 13.0f;

	/**
	 * Parallel arrays read by the same index, so each must have at least as many entries as
	 * walSallNames, and the lat and long entries must be parseable as doubles.
	 */
	private String[] walSallNames;
	private String[] walSallLats;
	private String[] walSallLongs;
	private String[] walSallPostCodes;
	private String[] walSallAddress1;
	private String[] walSallAddress2;

	private SupportMapFragment mapFragment;
	private ImageButton iBMapGoalFragmentPosition;
	private TextView tVMapGoalFragmentGoalDistance, tVMapGoalFragmentInstruction;

	private LocationManager locationManager;
	/**
	 * Remaining distance in metres, used directly as the circle radius; it stays 0 when the
	 * "distance_to_walk" argument is absent.
	 */
	private double circleRadious;
	/**
	 * Set by either dialog button, after which turnGPSOn shows nothing more for this fragment
	 * instance.
	 */
	protected boolean dontShowMore = false;

	/**
	 * Rebuilt on every handled fix, so the camera listener always toggles the current set of
	 * markers.
	 */
	private ArrayList<Marker> markerArray = new ArrayList<Marker>();

	public static MapGoalActivityFragment newInstance(String title) {
		MapGoalActivityFragment f = new MapGoalActivityFragment();
		return f;
	}

	private void initVars() {
		if (getArguments() != null && getArguments().containsKey("distance_to_walk"))
			this.circleRadious = getArguments().getDouble("distance_to_walk");

		if (getActivity() != null) {
			// The string arrays are loaded only while attached; if they were left null, the marker
			// loop would throw and be caught in onLocationChanged.
			walSallNames = getActivity().getResources().getStringArray(R.array.wal_sall_name);
			walSallAddress1 = getActivity().getResources().getStringArray(R.array.wal_sall_address1);
			walSallAddress2 = getActivity().getResources().getStringArray(R.array.wal_sall_address2);
			walSallLats = getActivity().getResources().getStringArray(R.array.wal_sall_lat);
			walSallLongs = getActivity().getResources().getStringArray(R.array.wal_sall_long);
			walSallPostCodes = getActivity().getResources().getStringArray(R.array.wal_sall_postcode);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 initVars();
	}
	
	
	private void turnGPSOn()
	{	
		
		if( ! dontShowMore) {
		// Reuses the host's shared MessageDialog, so the host must be a NavDrawerActivity or the
		// cast fails.
		final MessageDialog messageDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
		messageDialog.setMessage(getString(R.string.turn_on_access));
		
		messageDialog.enableCancelButton(true);
		messageDialog.setDismissButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dontShowMore = true;
				messageDialog.dismiss();
			}
     	});
		messageDialog.setOkButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dontShowMore = true;
				// Opens the system location settings screen so the user can enable a provider.
				Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(gpsOptionsIntent);
				messageDialog.dismiss();
			}
     	});
		messageDialog.show();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.map_goal_fragment, container, false);
		initViews(v);
		initListeners();
		return v;
	}

	private void initViews(View v) {

		iBMapGoalFragmentPosition = (ImageButton) v.findViewById(R.id.iBMapGoalFragmentPosition);
		tVMapGoalFragmentGoalDistance = (TextView) v.findViewById(R.id.tVMapGoalFragmentGoalDistance);
		tVMapGoalFragmentInstruction = (TextView) v.findViewById(R.id.tVMapGoalFragmentInstruction);
		

		// The map is a fragment nested in the inflated layout; getMap() can return null when the
		// map is not ready, so every use below is guarded.
		mapFragment = ((SupportMapFragment)getFragmentManager().findFragmentById(R.id.mapGoalFragment));
		if (mapFragment != null && mapFragment.getMap() != null) {
			mapFragment.getMap().getUiSettings().setZoomControlsEnabled(false);
			mapFragment.getMap().getUiSettings().setMyLocationButtonEnabled(false);
		}

		// Distance walked so far out of the daily goal
		double togo = Util.convertDistanceUnitsFromTo(circleRadious, Constants.DISTANCE_UNITS_TYPE.METERS, Util.getMetricTypePreference(getActivity()));
		double goal = User.getActiveUser(getActivity()).getCurrent_daily_goal(getActivity());

		tVMapGoalFragmentGoalDistance.setText(String.format("%.2f / %.2f %s", goal-togo, goal, Util.getUnitMetricName(getActivity())));
		
		// Location setup starts here, during onCreateView, so a last-known fix can move the map
		// before the view is returned.
		initLocation();
	}

	@SuppressWarnings("deprecation")
	private void initListeners() {
		iBMapGoalFragmentPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null location from the map is ignored by onLocationChanged, so the button does
				// nothing until the map has a fix.
				if (mapFragment != null && mapFragment.getMap() != null)
					onLocationChanged(mapFragment.getMap().getMyLocation());
			}
		});
		
		// Without a map, no camera listener is set, so the markers keep their default visibility.
		if (mapFragment == null || mapFragment.getMap() == null)
			return;
		mapFragment.getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				if (position.zoom > MIN_ZOOM) {
					// The instruction is hidden once and never made visible again by this
					// listener.
					tVMapGoalFragmentInstruction.setVisibility(View.GONE);
				}
				if (position.zoom > MIN_ZOOM) {
					for (Marker marker : markerArray)
						marker.setVisible(true);
				} else {
					for (Marker marker : markerArray)
						marker.setVisible(false);
				}
			}
		});
	}
	
	
	@Override
    public void onDestroyView()
    {
	if ( locationManager != null ) {
		// Stops callbacks to this fragment once its views, including the map, are gone.
		locationManager.removeUpdates(MapGoalActivityFragment.this);
	}
	
	// Any exception here, such as from a detached activity or a null map fragment, is ignored so
	// that super.onDestroyView still runs.
	try{
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.remove(mapFragment);
		ft.commit();
	}catch(Exception e){}

	  super.onDestroyView();
    }

	private void initLocation() {
	
		if (mapFragment != null && mapFragment.getMap() != null)
			mapFragment.getMap().setMyLocationEnabled(true);
		
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// Passing true restricts the choice to providers that are currently enabled; null means
		// none is enabled.
		String provider = locationManager.getBestProvider(criteria, true);
	  
	  
  	    String test  = Settings.Secure.getString(getActivity().getContentResolver(),
               Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	  // A non-empty allowed-providers setting means at least one location source is switched on.
	  // The two branches do the same work, except that the else branch also shows the settings
	  // prompt, and only when a provider was found.
	  if(test != null && ! test.equalsIgnoreCase(""))
	  {
		if ( provider !=null  ) {
			Location location = locationManager.getLastKnownLocation(provider);
			if ( location != null ) {
				onLocationChanged(location);
			}
			// The network provider is preferred over GPS; if neither is present and enabled, only
			// the last known location is used.
			if ( locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) )
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);	
			else if ( locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) )
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
		}
	  }
	  else
	  {
		 if ( provider !=null  ) {
			Location location = locationManager.getLastKnownLocation(provider);
			if ( location != null ) {
				onLocationChanged(location);
			}
			if ( locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) )
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);	
			else if ( locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) )
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
				
			 turnGPSOn();
		  }
	  }
	     
	}

	@Override
	public void onLocationChanged(Location location) {
		
		try{
       
		if ( location != null ) {
				
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
                    location.getLatitude(), location.getLongitude()), MIN_ZOOM);
				
			// Clearing removes the previous circle and markers, so repeated fixes do not stack
			// copies.
			mapFragment.getMap().clear();
			mapFragment.getMap().animateCamera(cameraUpdate);
			mapFragment.getMap().addCircle(new CircleOptions()
					.center(new LatLng(location.getLatitude(), location.getLongitude()))
					.radius(circleRadious)
					.strokeColor(getResources().getColor(R.color.map_goal_fragment_circle_color)));

			// Updates stop after the first handled fix; the map then moves again only through the
			// position button or initLocation.
			locationManager.removeUpdates(MapGoalActivityFragment.this);

			// Add Markers
			markerArray = new ArrayList<Marker>();
			for ( int i=0; i<walSallNames.length; i++ ) {
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(new LatLng(Double.parseDouble(walSallLats[i]), 
						Double.parseDouble(walSallLongs[i])));
				// The title stores the array index as text, and the click listener parses it back
				// to look up that entry's name, address and postcode.
				markerOptions.title(i+"");
				markerOptions.icon(BitmapDescriptorFactory.fromResource(
						getResources().getIdentifier("ic_walsall_small", "drawable", getActivity().getPackageName())));
				markerArray.add(mapFragment.getMap().addMarker(markerOptions));
			}
			mapFragment.getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					if (getActivity() != null) {
						int i = Integer.parseInt(marker.getTitle());
						String name = walSallNames[i];
						String address1 = walSallAddress1[i];
						String address2 = walSallAddress2[i];
						String postCode = walSallPostCodes[i];
						final WalSallDialog wD = new WalSallDialog(getActivity(), name, address1, address2, postCode);
						wD.show();
					}
					// Returning true consumes the click, so the map's default marker behaviour
					// does not run alongside the dialog.
					return true;
				}
	        });
		}
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onProviderEnabled(String provider) {
	  // Re-runs the whole setup, including the last-known fix and a new update request.
	  if ( provider != null )
	    initLocation();
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
