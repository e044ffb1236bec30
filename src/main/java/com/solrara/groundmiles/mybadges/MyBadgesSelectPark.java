/*
 * Lets the user pick a nearby park and record a park visit. On creation it shows the loading
 * dialog and registers one listener with both the GPS and network providers. The first fix that
 * arrives while the fragment is attached starts the park search loader with a "lat,lng" string and
 * then unregisters the listener. Venues fill the list, and an empty result shows a dialog that
 * goes back. Tapping a venue stores its name and runs the save loader. On a non-null reply it
 * records the park, bumps the count in an open description fragment and posts a message that
 * closes this screen.
 */
package com.solrara.groundmiles.mybadges;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.mybadges.data.AsynctaskLoaderBadgeFoursquareParks;
import com.solrara.groundmiles.mybadges.data.AsynctaskLoaderBadgeParkRanger;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.Preferences;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBadgesSelectPark extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject> {
	
	private SelectParkListItemAdapter listAdapter;
	private ListView lVSelectParkFragment;
	
	private final int LOADER_SEARCH_PARKS = 0;
	private final int LOADER_SAVE_BADGES = 1;
	
	/**
	 * Set by the list click and read when the save loader finishes; stays "" until a park is
	 * tapped.
	 */
	private String selectedPark = "";
	
	/**
	 * Kept only so onDestroy can unregister the same listener instance.
	 */
	private MyLocationListener locationListener;
	
	/**
	 * Any message dismisses the dialog and goes back. The navigation runs from the looper of the
	 * thread that created the fragment, after onLoadFinished has returned, rather than inside the
	 * loader callback itself.
	 */
	final Handler mHan = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
			((NavDrawerActivity)getActivity()).dismissLoadingDialog();
			((NavDrawerActivity)getActivity()).onBackPressed();
	    }	
	};

	public static Fragment newInstance(String title) {
		Fragment f = new MyBadgesSelectPark();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initVars();
	}

	@Override
	public void onDestroy() {
		// Unregisters in case no fix ever arrived, since the listener only removes itself after
		// its first handled fix.
		LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(locationListener);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_badges_select_park, container, false);

		initViews(v);
		initListeners();

		return v;

	}

	private void initVars(){
		((NavDrawerActivity) getActivity()).showLoadingDialog();
		// The adapter starts with an empty array, so the list is blank until the search loader
		// delivers venues.
		listAdapter = new SelectParkListItemAdapter(getActivity(), new JSONArray());
		initLocation();
	}
	
	private void initLocation(){
		LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        MyLocationListener listener = new MyLocationListener();
        locationListener = listener;
		// Zero minimum time and distance ask for updates as often as each provider can give them.
		// Whichever provider reports first while attached wins, because the listener unregisters
		// itself after that fix.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
	}

	private void initViews(View v) {
		lVSelectParkFragment = (ListView) v.findViewById(R.id.lVSelectParkFragment);
		lVSelectParkFragment.setAdapter(listAdapter);
	}

	private void initListeners() {
		lVSelectParkFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				
				try {
					// Only the venue's "name" is kept; the save loader is started with no
					// arguments.
					selectedPark = listAdapter.getItem(pos).getString("name");
					getLoaderManager().restartLoader(LOADER_SAVE_BADGES, null, MyBadgesSelectPark.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle params) {

		switch (id) {
		case LOADER_SEARCH_PARKS:
			
			try {
				// Reads the "json" string that onLocationChanged put in the bundle.
				JSONObject jsonParams = new JSONObject(params.getString("json"));
				return new AsynctaskLoaderBadgeFoursquareParks(getActivity(), jsonParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// falls through to the save loader when the parameters cannot be parsed
			
		case LOADER_SAVE_BADGES:
			
			((NavDrawerActivity)getActivity()).showLoadingDialog();

			// The save request body is an empty JSON object; the selected name is used only
			// locally once the request succeeds.
			return new AsynctaskLoaderBadgeParkRanger(getActivity(), new JSONObject());

		default:
			break;
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject response) {
		
		final int id = loader.getId();
		// Destroying the loader lets the next restartLoader with this id start a new request
		// instead of redelivering this result.
		getLoaderManager().destroyLoader(id);
		
		switch (id) {
		case LOADER_SEARCH_PARKS:
			
			if(response!=null){
				try {
					// Expects the reply shaped as response.venues. A null reply or a parse failure
					// leaves the list unchanged, and the loading dialog is still dismissed after
					// the switch.
					final JSONArray places = response.getJSONObject("response").getJSONArray("venues");
					if(places.length()>0){
						listAdapter.updateData(places);
						listAdapter.notifyDataSetChanged();						
					}else{
						//Show message "no parks on your range"
						final MessageDialog dialog = new MessageDialog(getActivity());
						dialog.setMessage(getActivity().getString(R.string.park_range_no_locations_available));
						dialog.setOkButtonClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								getActivity().onBackPressed();
							}
						});
						dialog.show();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			break;
			
		case LOADER_SAVE_BADGES:
			
			if(response!=null){
				// Anonymous users do not get the park persisted in preferences, but every user
				// gets it stored in the app-wide parameters below.
				if(!Preferences.INSTANCE.isAnonymous()){
					Preferences.INSTANCE.setLastVisitedPark(selectedPark);
				}
				((BupaGroundMilesApp) getActivity().getApplicationContext()).setParameter(BupaGroundMilesApp.PARAMETERS.LAST_PARK_VISITED, selectedPark);
				
				//Now we need to refresh the description view
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// Only when a description fragment is registered under its class-name tag does the
				// count go up and the screen close. Otherwise the user stays on this list.
				if(fm.findFragmentByTag(MyBadgesDescriptionFragment.class.getSimpleName()) !=null){
					MyBadgesDescriptionFragment frg = (MyBadgesDescriptionFragment) fm.findFragmentByTag(MyBadgesDescriptionFragment.class.getSimpleName());
					frg.increaseAmount();
					mHan.sendEmptyMessage(0);
				}
			}
			
			break;

		default:
			break;
		}
		((NavDrawerActivity)getActivity()).dismissLoadingDialog();
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
	}
	
	public class MyLocationListener implements LocationListener
	{

		@Override
		public void onLocationChanged(Location loc)
		{
			double longitude = loc.getLongitude();
			double latitude = loc.getLatitude();
			
			final Bundle bundle = new Bundle();
			
			final JSONObject params = new JSONObject();
			
			try {
				// Fixes that arrive after the fragment is detached are ignored.
				if(getActivity()!=null){
					// Locale.US keeps a dot as the decimal separator whatever the device locale,
					// and %f gives six decimals, e.g. "51.507400,-0.127800".
					params.put("position", String.format(Locale.US, "%f,%f", latitude,longitude));
					bundle.putString("json", params.toString());
					getLoaderManager().restartLoader(LOADER_SEARCH_PARKS, bundle, MyBadgesSelectPark.this);
					
					Log.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> location", "Location is: latitud= "+latitude+" Longitude= "+longitude);
					
					LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
					// Removing after the first handled fix means one search per fragment; later
					// fixes do not refresh the list.
					lm.removeUpdates(this);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

	}
	
	

}
