/*
 * Shows the current user's badges in a grid and opens a detail screen when one is tapped. onCreate
 * reads the user from the hosting activity's parameters, shows the loading dialog and starts the
 * badge loader with the user id. onLoadFinished turns the JSON reply into Badge objects through
 * parseBadges, replaces the badges field and hands the new list to the adapter. The click listener
 * indexes that same field, so grid positions line up with the list the adapter last received. A
 * failed or malformed reply shows the activity's message dialog instead.
 */
package com.solrara.groundmiles.mybadges;

import android.os.Bundle;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.BupaGroundMilesApp.BADGES;
import com.solrara.groundmiles.model.Badge;
import com.solrara.groundmiles.model.BadgeChallenge;
import com.solrara.groundmiles.model.BadgeCompanies;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.mybadges.data.AsynctaskLoaderGetBadges;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.TrackingUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBadgesMixedFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<JSONObject>{
	
	private GridView gVBadges;
	private MyBadgesAdapter mAdapter;
	/**
	 * Starts empty and is replaced, not mutated, when the loader delivers, so the adapter sees new
	 * data only through updateData.
	 */
	private ArrayList<Badge> badges = new ArrayList<Badge>();
	
	/**
	 * Loader id, matched in both onCreateLoader and onLoadFinished.
	 */
	private static final int GET_BADGES = 0;

	/**
	 * The title argument is not stored, and the returned fragment carries no arguments.
	 */
	public static MyBadgesMixedFragment newInstance(String title) {
		MyBadgesMixedFragment f = new MyBadgesMixedFragment();
		return f;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
        
        // Loading starts in onCreate, so it runs once per fragment instance and not again each
        // time the view is recreated.
        initVars();
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu item is inflated, but its action view is hidden and made non-clickable, so it
		// shows nothing and ignores taps.
		inflater.inflate(R.menu.menu_fake_to_center, menu);
		MenuItem item = menu.findItem(R.id.create_join_group);
		View view = item.getActionView();
		view.setClickable(false);
		view.setVisibility(View.INVISIBLE);
		super.onCreateOptionsMenu(menu, inflater);
	};
        
 	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 		View v = inflater.inflate(R.layout.my_badges_mixed_fragment, container, false);
 		
 		initViews(v);
 		initListeners();
 		
 		return v;
 	}
 	
 	private void initVars(){
 		// Assumes the activity is a BaseActivity holding a User under the USER parameter; the id
 		// becomes the loader's only argument.
 		User user = (User)((BaseActivity) getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
 		Bundle args = new Bundle();
 		args.putString("userId", user.getId());
 		((NavDrawerActivity)getActivity()).showLoadingDialog();
 		// restartLoader discards any earlier loader with this id, so each call fetches fresh data
 		// rather than reusing a cached result.
 		getLoaderManager().restartLoader(GET_BADGES, args, this);
 	}
 	
 	private void initViews(View v){
 		Constants.DISTANCE_UNITS_TYPE type = (Constants.DISTANCE_UNITS_TYPE)((BaseActivity) getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.METRIC_TYPE);
 		gVBadges = (GridView) v.findViewById(R.id.gVBadges);
 		// The adapter is built over the current badges list, which may still be empty, and gets
 		// the stored distance unit type for display.
 		mAdapter = new MyBadgesAdapter(getActivity(), badges, type);
 		gVBadges.setAdapter(mAdapter);		
 	}
 	
 	@Override
 	public void onPause() {
 		// Dismissing on pause keeps the loading dialog from outliving the screen when the user
 		// leaves before the reply arrives.
 		super.onPause();
 		((NavDrawerActivity)getActivity()).dismissLoadingDialog();
 	}
 	
 	private void initListeners(){
 		gVBadges.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle args = new Bundle();
				Badge badge = badges.get(position);
				// The tapped badge travels to the detail fragment as a serializable argument under
				// the key "badge".
				args.putSerializable("badge", badge);
				if(badges.size()>0){
					
					// The global challenge badge routes by registration: a registered user gets
					// the description screen, and anyone else gets the challenge screen. Every
					// other badge goes to the description screen.
					if(badge.getName().equals(BADGES.GLOBAL_CHALLENGE)){
						User user = (User)((BaseActivity) getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
						if(user.isRegisteredinGroundMileChallenge()){
							Fragment mBDF = new MyBadgesDescriptionFragment();
							mBDF.setArguments(args);
							((NavDrawerActivity)getActivity()).navigateLowLevelContentFragment(mBDF, getString(R.string.badges_description_title), MyBadgesDescriptionFragment.class.getSimpleName());
						}else{						
							Fragment mBDF = new MyBadgesGlobalChallengeFragment();
							mBDF.setArguments(args);
							((NavDrawerActivity)getActivity()).navigateLowLevelContentFragment(mBDF, getString(R.string.badges_description_title), MyBadgesGlobalChallengeFragment.class.getSimpleName());
						}
					}else{
						Fragment mBDF = new MyBadgesDescriptionFragment();
						mBDF.setArguments(args);
						((NavDrawerActivity)getActivity()).navigateLowLevelContentFragment(mBDF, getString(R.string.badges_description_title), MyBadgesDescriptionFragment.class.getSimpleName());						
					}						
				}
			}
		});
 	}
 	
 	
 	@Override
 	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
 		
 		switch (id) {
		case GET_BADGES:
			try {
	 			// The user id put into the bundle by initVars becomes the request's JSON body. If
	 			// building it throws, control breaks out and null is returned.
	 			JSONObject jParams = new JSONObject().put("userId", args.getString("userId"));
	 			return new AsynctaskLoaderGetBadges(getActivity(), jParams);
	 		} catch (JSONException e) {
	 			e.printStackTrace();
	 		}
			 			
			break;

		default:
			break;
		}
 		
 		return null;
 		
 	}
 	
 	@Override
 	public void onLoadFinished(Loader<JSONObject> loader, JSONObject responseData) {
 		
 		((NavDrawerActivity)getActivity()).dismissLoadingDialog();
 		
 		// The id is read before destroyLoader, and destroying the loader means the next
 		// restartLoader call starts a fresh load instead of redelivering this result.
 		final int id = loader.getId();
 		getLoaderManager().destroyLoader(loader.getId());
 		
 		switch (id) {
 		
 		case GET_BADGES:
 			
 			try {
 				// A code of 0 under responseErrorCode counts as success. A null reply or any other
 				// code shows the server error dialog, and a missing key throws into the catch
 				// below, which shows the same dialog.
 				if(responseData!=null && responseData.getInt("responseErrorCode") == 0){
 					badges = parseBadges(responseData.getJSONObject("data"));
 					updateData();
 				}else{
 					MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
 					msgDialog.setMessage(getString(R.string.error_message_badges_server));
 					msgDialog.show();
 				}
 			} catch (JSONException e) {
 				e.printStackTrace();
 				MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
 				msgDialog.setMessage(getString(R.string.error_message_badges_server));
 				msgDialog.show();
 			}
 			
 			break;

 		default:
 			break;
 		}
 		
 	}
 	
 	private void updateData(){
 		mAdapter.updateData(badges);
 	}
 	/**
 	 * Builds the badge list in a fixed order, which becomes the grid order: fixed badges, then
 	 * challenge badges, then company badges, then the global challenge badge. A JSONException
 	 * stops parsing and returns whatever was added so far. For example,
 	 * {"welcome_badge":1,"health_heart_badge":2,"health_heart_badge_total":5} yields WELCOME(1),
 	 * HEALTH_HEART(5), GLOBAL_CHALLENGE(1).
 	 */
 	private ArrayList<Badge> parseBadges(JSONObject jData){
 		ArrayList<Badge> response = new ArrayList<Badge>();
 		
 		boolean globalBadgeAwarded = false;
 		
 		try{
 			if(jData.has("welcome_badge"))
 				response.add(new Badge(BADGES.WELCOME, jData.getInt("welcome_badge")));
 			
 			// Some badges are detected by one key but take their count from the matching "_total"
 			// key. Here the two keys are "early_bird_badge" and "early_bird_badge_total", and a
 			// missing total throws and ends parsing.
 			if(jData.has("early_bird_badge"))
 				response.add(new Badge(BADGES.EARLY_BIRD, jData.getInt("early_bird_badge_total")));
 			
 			if(jData.has("health_heart_badge")){
 				response.add(new Badge(BADGES.HEALTH_HEART, jData.getInt("health_heart_badge_total")));
 				// The non-total value decides whether the global challenge badge is awarded; the
 				// badge shown here still uses the total.
 				if(jData.getInt("health_heart_badge") > 0)
 					globalBadgeAwarded = true;
 			}
 			
 			
 			if(jData.has("bupa_heart_badge"))
 				response.add(new Badge(BADGES.BUPA_HEART, jData.getInt("bupa_heart_badge")));
 			
 			if(jData.has("group_leader_badge"))
 				response.add(new Badge(BADGES.GROUP_LEADER, jData.getInt("group_leader_badge")));
 			
 			if(jData.has("super_user_badge"))
 				response.add(new Badge(BADGES.SUPER_USER, jData.getInt("super_user_badge")));
 			
 			if(jData.has("super_user_pro_badge"))
 				response.add(new Badge(BADGES.SUPERUSER_PRO, jData.getInt("super_user_pro_badge")));
 			
 			if(jData.has("location_badge"))
 				response.add(new Badge(BADGES.PARK_RANGER, jData.getInt("location_badge_total")));
 			
 			if(jData.has("daily_challenge_5k_badge"))
 				response.add(new Badge(BADGES.DAILY_5K, jData.getInt("daily_challenge_5k_badge")));
 			
 			if(jData.has("daily_challenge_10k_badge"))
 				response.add(new Badge(BADGES.DAILY_10K, jData.getInt("daily_challenge_10k_badge")));
 			
 			if(jData.has("daily_challenge_15k_badge"))
 				response.add(new Badge(BADGES.DAILY_15K, jData.getInt("daily_challenge_15k_badge")));
 			
 			if(jData.has("daily_challenge_20k_badge"))
 				response.add(new Badge(BADGES.DAILY_20K, jData.getInt("daily_challenge_20k_badge")));
 			
 			if(jData.has("calories_badge"))
 				response.add(new Badge(BADGES.CALORY_BURNER, jData.getInt("calories_badge_total")));
 			
 			// Walk-world and strider badges are listed only when their count is above zero, unlike
 			// the badges above, which are listed whenever their key exists.
 			if(jData.has("walk_world1_badge") && jData.getInt("walk_world1_badge") > 0)
 				response.add(new Badge(BADGES.WALK_WORLD1, jData.getInt("walk_world1_badge")));
 			
 			if(jData.has("walk_world2_badge") && jData.getInt("walk_world2_badge") > 0)
 				response.add(new Badge(BADGES.WALK_WORLD2, jData.getInt("walk_world2_badge")));
 			
 			if(jData.has("walk_world3_badge") && jData.getInt("walk_world3_badge") > 0)
 				response.add(new Badge(BADGES.WALK_WORLD3, jData.getInt("walk_world3_badge")));
 			
 			if(jData.has("walk_world4_badge") && jData.getInt("walk_world4_badge") > 0)
 				response.add(new Badge(BADGES.WALK_WORLD4, jData.getInt("walk_world4_badge")));
 			
 			if(jData.has("walk_world5_badge") && jData.getInt("walk_world5_badge") > 0)
 				response.add(new Badge(BADGES.WALK_WORLD5, jData.getInt("walk_world5_badge")));
 			
 			if(jData.has("chad_strider_badge") && jData.getInt("chad_strider_badge") > 0)
 				response.add(new Badge(BADGES.CHAD_STRIDER, jData.getInt("chad_strider_badge")));
 			
 			
 			// Challenge badges need the activity as context, so they are skipped if the fragment
 			// has already been detached when the reply arrives.
 			if(jData.has("badges_challenges") && getActivity() != null){
 				ArrayList<BadgeChallenge> badges = BadgeChallenge.parseChallenges(jData.getJSONArray("badges_challenges"), getActivity());
 				for(BadgeChallenge badge : badges)
 					response.add(badge);
 			}
 			
 			if(jData.has("badges_companies") && getActivity() != null){
 				ArrayList<BadgeCompanies> badges = BadgeCompanies.parseChallenges(jData.getJSONArray("badges_companies"), getActivity());
 				for(BadgeCompanies badge : badges)
 					response.add(badge);
 			}
 			
 			// Added last with a fixed count of 1, after any challenge and company badges.
 			if(globalBadgeAwarded)
 				response.add(new Badge(BADGES.GLOBAL_CHALLENGE, 1));
 			
 		}catch(JSONException e){
 			e.printStackTrace();
 		}
 		return response;
 	}

 	@Override
 	public void onLoaderReset(Loader<JSONObject> loader) {}
 	
 	@Override
 	public void onResume() {
 		super.onResume();
 		// Records a screen view and section event each time the fragment resumes, including when
 		// the user returns from a badge's detail screen.
 		TrackingUtils.GoogleAnalyticsTracker(getActivity(),R.string.ga_category_ui, R.string.ga_action_ui_section ,R.string.ga_label_ui_section_my_badges);
		TrackingUtils.GoogleAnalyticsScreen(getActivity(),R.string.ga_screen_badge);
		TrackingUtils.FlurryTrackEvent(getActivity(),R.string.ga_label_ui_section_my_badges);
 	}
}
