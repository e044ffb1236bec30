/*
 * Shows a Baidu map with the user's position, a ring image sized to the remaining distance toward
 * the daily goal, and markers for a list of places read from string array resources. onCreate
 * reads the distance argument and the place arrays. onCreateView then finds the map fragment,
 * fills the goal text, starts the location lookup and adds the markers. A location fix draws the
 * position and ring and stops updates. Markers show only above a zoom level, and tapping one opens
 * a dialog with that place's details.
 */
package com.solrara.groundmiles.myactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import com.baidu.mapapi.map.Ground;
import com.baidu.mapapi.map.GroundOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapStatus;
import com.baidu.mapapi.map.MKMapStatusChangeListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.myactivity.walsall.WalSallDialog;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.Util;

public class BaiduMapGoalActivityFragment extends SherlockFragment implements
		LocationListener {

	private TextView tVMapGoalFragmentGoalDistance;
	private ImageButton iBMapGoalFragmentPosition;
	private LocationManager locationManager;
	private SupportMapFragment mapFragment;
	/**
	 * Set true by initViews so that only the first fix applies the default zoom.
	 */
	private boolean firstTime;
	/**
	 * Updates are requested with a one-second minimum interval and a 100-metre minimum distance.
	 */
	private static final long MIN_TIME = 1 * 1000;
	private static final float MIN_DISTANCE = 100F;
	private MyLocationOverlay mLocationOverlay = null;
	/**
	 * Zoom used for the first fix and for the recenter button.
	 */
	private static final float DEFAULT_ZOOM = 14F;
	/**
	 * Zoom above this hides the instruction text and shows the markers; at or below it, the
	 * markers are removed.
	 */
	private static final float MIN_ZOOM = 13F;
	private MyOverlay mOverlay;
	private TextView tVMapGoalFragmentInstruction;
	/**
	 * Parallel arrays from resources: entry i of each describes place i, and each must be at least
	 * as long as walSallNames.
	 */
	private String walSallNames[];
	private String walSallAddress1[];
	private String walSallAddress2[];
	private String walSallLats[];
	private String walSallLongs[];
	private String walSallPostCodes[];
	/**
	 * Set when the user answers the location prompt, so turnGPSOn stops showing it for this
	 * fragment instance.
	 */
	protected boolean dontShowMore = false;
	private Ground mGround;
	private GroundOverlay mGroundOverlay;
    /**
     * Remaining distance in metres, taken from the distance_to_walk argument; it stays 0 when the
     * argument is absent.
     */
    private double circleRadious;
    /**
     * Last fix in microdegrees; while null, the recenter button does nothing.
     */
    private GeoPoint lastGeoPoint;

	/**
	 * Creates the fragment without an arguments bundle; a caller must set one with
	 * distance_to_walk for the goal ring and text to reflect a distance.
	 */
	public static BaiduMapGoalActivityFragment newInstance(String title) {
		final BaiduMapGoalActivityFragment f = new BaiduMapGoalActivityFragment();

		return f;
	}
	
	 private void initVars(){
	    	if(getArguments() != null && getArguments().containsKey("distance_to_walk"))
	    	 circleRadious = getArguments().getDouble("distance_to_walk");
		 // The arrays are loaded only when an activity is attached, and initOverlays and onTap
		 // read them afterwards.
		 if(getActivity() != null){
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

	private void turnGPSOn() {

		// The hosting activity must be a NavDrawerActivity, which supplies the shared
		// MessageDialog.
		if (!dontShowMore) {
			final MessageDialog messageDialog = ((NavDrawerActivity) getActivity())
					.getMessageDialog();
			messageDialog.setMessage(getString(R.string.turn_on_access));
			messageDialog.enableCancelButton(true);
			messageDialog.setDismissButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dontShowMore = true;
					messageDialog.dismiss();
				}
			});
			// Either button sets dontShowMore; OK also opens the system location settings screen.
			messageDialog.setOkButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dontShowMore = true;
					Intent gpsOptionsIntent = new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(gpsOptionsIntent);
					messageDialog.dismiss();
				}
			});
			messageDialog.show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.baidu_map_goal_fragment, container,
				false);

		initViews(v);
		initListeners();
		return v;
	}

	private void initViews(View v) {
		firstTime = true;
		iBMapGoalFragmentPosition = (ImageButton) v
				.findViewById(R.id.iBMapGoalFragmentPosition);
		tVMapGoalFragmentGoalDistance = (TextView) v
				.findViewById(R.id.tVMapGoalFragmentGoalDistance);
		tVMapGoalFragmentInstruction = (TextView) v
				.findViewById(R.id.tVMapGoalFragmentInstruction);
		// The map fragment must already be in this fragment manager under the layout's id when the
		// view is built.
		mapFragment = (SupportMapFragment) getFragmentManager()
				.findFragmentById(R.id.mapGoalFragment);
		mapFragment.getMapView().setBuiltInZoomControls(false);
		
		// togo is the remaining distance converted from metres to the user's unit; the text shows
		// goal minus togo over goal, e.g. goal 5 and togo 1.5 gives 3.50 / 5.00 followed by the
		// unit name.
		double togo = Util.convertDistanceUnitsFromTo(circleRadious, Constants.DISTANCE_UNITS_TYPE.METERS, com.solrara.groundmiles.util.Util.getMetricTypePreference(getActivity()));		
		double goal = User.getActiveUser(getActivity()).getCurrent_daily_goal(getActivity()); 
		tVMapGoalFragmentGoalDistance.setText(String.format("%.2f / %.2f %s", goal - togo, goal, com.solrara.groundmiles.util.Util.getUnitMetricName(getActivity())));
		initLocation();
		initOverlays();
	}

	private void initOverlays() {

		mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.ic_walsall), mapFragment.getMapView());
		// Coordinates become integer microdegrees, e.g. 52.5 becomes 52500000. The title stores
		// index i so that onTap can find the place.
		for (int i = 0; i < walSallNames.length; i++) {
			GeoPoint p1 = new GeoPoint((int) (Double
					.parseDouble(walSallLats[i]) * 1E6), (int) (Double
					.parseDouble(walSallLongs[i]) * 1E6));
			OverlayItem item1 = new OverlayItem(p1, "" + i, "");
			item1.setMarker(getResources()
					.getDrawable(R.drawable.ic_walsall_small));
			mOverlay.addItem(item1);
		}
		// Added at any zoom; the status listener removes it once zoom drops to MIN_ZOOM or below.
		mapFragment.getMapView().getOverlays().add(mOverlay);
	}

	private void initListeners() {
		iBMapGoalFragmentPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(lastGeoPoint != null){
					mapFragment.getMapView().getController()
					.setZoom(DEFAULT_ZOOM);
					mapFragment.getMapView().getController()
					.animateTo(lastGeoPoint);
				}
			}
		});

		mapFragment.getMapView().regMapStatusChangeListener(
				new MKMapStatusChangeListener() {
					@Override
					public void onMapStatusChange(MKMapStatus arg0) {
						// The instruction is hidden once zoom exceeds MIN_ZOOM, and nothing here
						// shows it again.
						if (arg0.zoom > MIN_ZOOM)
							tVMapGoalFragmentInstruction.setVisibility(View.GONE);
						if (arg0.zoom > MIN_ZOOM) {
							if (!mapFragment.getMapView().getOverlays()
									.contains(mOverlay))
								mapFragment.getMapView().getOverlays()
										.add(mOverlay);
						} else {
							if (mapFragment.getMapView().getOverlays()
									.contains(mOverlay))
								mapFragment.getMapView().getOverlays()
										.remove(mOverlay);
						}
					}
				});
	}

	@Override
	public void onDestroyView() {
		// Updates stop before the view goes away, since onLocationChanged draws on mapFragment.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		// Removes the nested map fragment from the activity's manager; any exception, for instance
		// when there is no activity, is ignored.
		try {
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.remove(mapFragment);
			ft.commit();
		} catch (Exception e) {
		}
		super.onDestroyView();
	}

	private void initLocation() {
		locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// Best enabled provider for default criteria, or null when none is enabled; with null,
		// neither branch runs and nothing is requested.
		String provider = locationManager.getBestProvider(criteria, true);
		// A null or empty allowed-providers setting sends a non-null provider to the second
		// branch, which also prompts the user.
		String test = Settings.Secure.getString(getActivity()
				.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (test != null && !test.equalsIgnoreCase("") && provider != null) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null)
				this.onLocationChanged(location);

			// The network provider is preferred over GPS, and only one of them is subscribed.
			if (locationManager.getAllProviders().contains(
					LocationManager.NETWORK_PROVIDER)
					&& locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, MIN_TIME,
						MIN_DISTANCE, this);
			} else if (locationManager.getAllProviders().contains(
					LocationManager.GPS_PROVIDER)
					&& locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE,
						this);
			}
		} else if (provider != null) {
			// Same lookup as the first branch, followed by the prompt to turn location on.
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null)
				this.onLocationChanged(location);

			if (locationManager.getAllProviders().contains(
					LocationManager.NETWORK_PROVIDER)
					&& locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, MIN_TIME,
						MIN_DISTANCE, this);
			} else if (locationManager.getAllProviders().contains(
					LocationManager.GPS_PROVIDER)
					&& locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE,
						this);
			}
			turnGPSOn();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {

			LocationData locationData = new LocationData();
			locationData.latitude = location.getLatitude();
			locationData.longitude = location.getLongitude();

			// Each fix builds a new position overlay and adds it to the map.
			mLocationOverlay = new MyLocationOverlay(mapFragment.getMapView());
			mLocationOverlay.setData(locationData);
			mLocationOverlay.enableCompass();
			mapFragment.getMapView().getOverlays().add(mLocationOverlay);
			mapFragment.getMapView().refresh();
			// Microdegrees as GeoPoint takes them, e.g. latitude 31.2 becomes 31200000.
			lastGeoPoint = new GeoPoint((int) (locationData.latitude * 1E6),
					(int) (locationData.longitude * 1E6));

			mapFragment.getMapView().getController().animateTo(lastGeoPoint);
			// Later fixes keep whatever zoom the user has chosen.
			if (firstTime) {
				mapFragment.getMapView().getController()
						.setZoom(DEFAULT_ZOOM);
				firstTime = false;
			}

			mGroundOverlay = new GroundOverlay(mapFragment.getMapView());

			// Corners of the square around the goal circle, found by moving
			// circleRadious * sqrt(2) metres from the current location at 225 and 45 degrees,
			// so that the half-side of the square equals circleRadious
			 double earthRadius = 6371000.0;
			 double brngLeftBottom = Math.toRadians(225);
			 double brngRightTop = Math.toRadians(45);
			 double lat1 = Math.toRadians(location.getLatitude());
			 double long1 = Math.toRadians(location.getLongitude());
			 // For a 1000 m radius, d is about 1414 m along the diagonal, so the square is about
			 // 2000 m across.
			 double d = circleRadious * Math.sqrt(2);
			 
			 // Destination point on a sphere from start point, bearing and angular distance
			 // d/earthRadius; longitude is offset from long1 through atan2.
			 double latLeftBottom = Math.asin( Math.sin(lat1)*Math.cos(d/earthRadius) +
			                       Math.cos(lat1)*Math.sin(d/earthRadius)*Math.cos(brngLeftBottom) );
			 double lonLeftBottom = long1 + Math.atan2(Math.sin(brngLeftBottom)*Math.sin(d/earthRadius)*Math.cos(lat1),
			                              Math.cos(d/earthRadius)-Math.sin(lat1)*Math.sin(latLeftBottom));
			 
			 
				 double latRightTop = Math.asin( Math.sin(lat1)*Math.cos(d/earthRadius) +
	                       Math.cos(lat1)*Math.sin(d/earthRadius)*Math.cos(brngRightTop) );
				 double lonRightTop = long1 + Math.atan2(Math.sin(brngRightTop)*Math.sin(d/earthRadius)*Math.cos(lat1),
			                              Math.cos(d/earthRadius)-Math.sin(lat1)*Math.sin(latRightTop));
			 latLeftBottom = Math.toDegrees(latLeftBottom);
			 lonLeftBottom = Math.toDegrees(lonLeftBottom); 
			 latRightTop = Math.toDegrees(latRightTop);
			 lonRightTop = Math.toDegrees(lonRightTop);
					 
			 GeoPoint leftBottom = new GeoPoint((int)(latLeftBottom * 1E6),(int) (lonLeftBottom * 1E6));
			 GeoPoint rightTop = new GeoPoint((int)(latRightTop * 1E6),(int) (lonRightTop * 1E6));
			
			 try{
			 // The circle image is stretched between the two corners; if the constructor throws
			 // IllegalStateException, mGround keeps its earlier value.
			 mGround = new Ground(BitmapFactory
			 .decodeResource(getResources(),R.drawable.baidu_circle),
			 leftBottom, rightTop);
			 }catch(IllegalStateException e){
				 e.printStackTrace();
			 }
			 mapFragment.getMapView().getOverlays().add(mGroundOverlay);
			 mGroundOverlay.addGround(mGround);			

			// When the fix comes from the cached location in initLocation, updates are requested
			// only after this call, so a later fix can draw again.
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		// A newly enabled provider reruns the whole lookup and subscription.
		if (provider != null)
			initLocation();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// The title holds the index set in initOverlays and selects the matching entry from
			// each parallel array.
			OverlayItem item = getItem(index);
			int i = Integer.parseInt(item.getTitle());

			String name = walSallNames[i];
			String address1 = walSallAddress1[i];
			String address2 = walSallAddress2[i];
			String postCode = walSallPostCodes[i];
			WalSallDialog wD = new WalSallDialog(getActivity(), name, address1,
					address2, postCode);
			wD.show();
			return true;
		}

		@Override
		public boolean onTap(com.baidu.platform.comapi.basestruct.GeoPoint pt,
				MapView mMapView) {
			// Taps on the map away from markers are not consumed.
			return false;
		}
	}
}
