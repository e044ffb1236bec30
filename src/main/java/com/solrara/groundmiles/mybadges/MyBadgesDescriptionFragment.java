/*
 * Shows the detail screen for one badge and lets the user share it or, for the park badge, go on
 * to park selection. onCreate reads the Badge from the arguments and builds a Picasso instance,
 * and onCreateView then runs initViews and initListeners on the inflated layout. initViews picks
 * the title, description, image and count from the badge's kind and from whether its quantity is
 * above zero. initListeners wires the share area either to connectivity and GPS checks followed by
 * navigation, or to a screenshot that is written as a JPEG and sent through a share chooser. A
 * four-second timer, not the share work itself, decides when the loading dialog closes.
 */
package com.solrara.groundmiles.mybadges;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.app.BaseApplication;
import android.support.v4.content.AsyncTaskLoader;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants.DISTANCE_UNITS_TYPE;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.Badge;
import com.solrara.groundmiles.model.BadgeChallenge;
import com.solrara.groundmiles.model.BadgeCompanies;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.TrackingUtils;
import com.solrara.groundmiles.util.Util;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The badge field is the one piece of state that initViews, both click listeners and
 * increaseAmount all read, so its runtime class must match its name: BadgeChallenge for
 * GROUP_CHALLENGE and BadgeCompanies for CORPORATIVE, or the casts below fail.
 */
public class MyBadgesDescriptionFragment extends SherlockFragment {

	/**
	 * Circle image drawn behind the count text; only counted badges give it a drawable and make it
	 * visible.
	 */
	private ImageView iVBadgesItemNumber;
	private ImageView iVBadgesItemBackground;
	private TextView tVBadgesItemNumber;
	/**
	 * Layout used as a button; for PARK_RANGER initViews relabels it and initListeners makes it
	 * open park selection instead of sharing.
	 */
	private RelativeLayout bBadgeShare;
	private Badge badge;
	private TextView tVBadgeTitle;
	private TextView tVBadgeDescription;
	/**
	 * Made visible only in the PARK_RANGER cases, where it shows the last park name stored in the
	 * application parameters.
	 */
	private LinearLayout lLBadgeParkNameContainer;
	private TextView tVBadgeParkName;
	
	/**
	 * The title argument is not used and no arguments Bundle is attached here. initVars reads the
	 * badge with getArguments().getSerializable("badge"), so a caller must set a Bundle holding a
	 * Badge under that key before onCreate runs.
	 */
	public static MyBadgesDescriptionFragment newInstance(String title) {
		MyBadgesDescriptionFragment f = new MyBadgesDescriptionFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setHasOptionsMenu makes the host call onCreateOptionsMenu for this fragment. initVars
		// runs here, before onCreateView, so badge and picasso are both set by the time initViews
		// uses them.
		super.onCreate(savedInstanceState);
	    setHasOptionsMenu(true);	
		initVars();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The inflated item keeps its place in the action bar, but its action view is made
		// invisible and unclickable, so it shows nothing and takes no taps.
		inflater.inflate(R.menu.menu_fake_to_center, menu);
		MenuItem item = menu.findItem(R.id.create_join_group);
		View view = item.getActionView();
		view.setClickable(false);
		view.setVisibility(View.INVISIBLE);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews must run before initListeners, because the listeners are attached to
		// bBadgeShare, which initViews finds in this layout.
		View v = inflater.inflate(R.layout.my_badges_description, container, false);
		initViews(v);
		initListeners();
		return v;
	}
	
	private void initVars(){
		// The Serializable is cast to the base Badge type; GROUP_CHALLENGE and CORPORATIVE code
		// later casts it down to BadgeChallenge or BadgeCompanies, judged only by the badge name.
		badge = (Badge) getArguments().getSerializable("badge");
		setUpPicasso();
	}

    /**
     * Picasso instance owned by this fragment and backed by an OkHttp downloader. In the shown
     * code it only loads the image of an earned CORPORATIVE badge, and onDestroy shuts it down.
     */
    Picasso picasso;
    /**
     * Uses getActivity(), so it must run while the fragment is attached; onCreate calls it through
     * initVars.
     */
    private void setUpPicasso(){
        OkHttpClient client = new OkHttpClient();

        picasso =  new Picasso.Builder(getActivity())
                .downloader(new OkHttpDownloader(client))
                .build();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy before setUpPicasso assigned the field. After shutdown
		// this instance is not used again in the shown code.
		if (picasso != null) {
			picasso.shutdown();
		}
	}
	
	/**
	 * Works in two passes. First the badge kind selects the title and description, then the earned
	 * state (quantity above zero) selects a coloured or gray image, the count display and share
	 * visibility. The DAILY cases in the second pass overwrite the title set in the first.
	 */
	private void initViews(View v){
		bBadgeShare = (RelativeLayout) v.findViewById(R.id.bBadgeShare);
		tVBadgeTitle = (TextView) v.findViewById(R.id.tVBadgeTitle);
		tVBadgesItemNumber = (TextView) v.findViewById(R.id.tVBadgesItemNumber);
		iVBadgesItemBackground = (ImageView) v.findViewById(R.id.iVBadgesItemBackground);
		iVBadgesItemNumber = (ImageView) v.findViewById(R.id.iVBadgesItemNumber);
		tVBadgeDescription = (TextView) v.findViewById(R.id.tVBadgeDescription);
		lLBadgeParkNameContainer = (LinearLayout) v.findViewById(R.id.lLBadgeParkNameContainer);
		tVBadgeParkName = (TextView) v.findViewById(R.id.tVBadgeParkName);
		
		ImageView shareIcon = (ImageView) v.findViewById(R.id.vBadgeShareIcon);
		TextView vBadgeButonCenter = (TextView) v.findViewById(R.id.vBadgeButonCenter);

		// Get either label and description from resources
		String[] labels = 
				getResources().getStringArray(R.array.badges_labels);
		String[] descriptions = 
				getResources().getStringArray(R.array.badges_descriptions);		
        // Distance unit from the application parameters. Only the DAILY cases read it, and any
        // value other than MILES, null included, gives the kilometre text.
        DISTANCE_UNITS_TYPE type = (DISTANCE_UNITS_TYPE) ((BupaGroundMilesApp) getActivity().getApplicationContext())
                .getSerializableParameter(BupaGroundMilesApp.PARAMETERS.METRIC_TYPE);

        // If is global mission
        if(badge.getName().equals(BupaGroundMilesApp.BADGES.GLOBAL_CHALLENGE)){
            // The global badge takes a fixed title string instead of the labels array but still
            // takes its description from the array by ordinal.
            tVBadgeTitle.setText(R.string.badges_global_badge_title_received);
            tVBadgeDescription.setText(descriptions[badge.getName().ordinal()]);
        }
        // if is park range
        else if (badge.getName().equals(BupaGroundMilesApp.BADGES.PARK_RANGER)) {
			// The centre label becomes the park check-in text and the share icon is hidden,
			// matching initListeners, which gives this button navigation instead of sharing.
			vBadgeButonCenter.setText(R.string.badges_park_ranger_check_in);
			shareIcon.setVisibility(View.GONE);
			tVBadgeTitle.setText(labels[badge.getName().ordinal()]);
			tVBadgeDescription.setText(descriptions[badge.getName().ordinal()]);
        }
		else if (badge.getName().equals(BupaGroundMilesApp.BADGES.GROUP_CHALLENGE)){
            // Challenge badges carry their own title and HTML description. The markup is parsed
            // with Html.fromHtml before being handed to Util.setClickableText.
            tVBadgeTitle.setText(((BadgeChallenge) badge).getChallengeName());
            Util.setClickableText(tVBadgeDescription, Html.fromHtml(((BadgeChallenge) badge).getBadgesDescription()));
		}
		else if (badge.getName().equals(BupaGroundMilesApp.BADGES.CORPORATIVE)){
            // Company badges likewise take their name and HTML caption from the BadgeCompanies
            // object rather than from the resource arrays.
            tVBadgeTitle.setText(((BadgeCompanies) badge).getBadgeName());
            Util.setClickableText(tVBadgeDescription, Html.fromHtml(((BadgeCompanies) badge).getBadgeCaption()));
		} else{
			tVBadgeTitle.setText(labels[badge.getName().ordinal()]);
			tVBadgeDescription.setText(descriptions[badge.getName().ordinal()]);
		}
		
		// Earned branch: coloured drawables, and the share area shown for every kind except
		// GLOBAL_CHALLENGE. INVISIBLE keeps the hidden circle's space in the layout, while GONE
		// removes it.
		if (badge.getQuantity() > 0) {
			// values()[ordinal] turns the name's position into the BADGES constant at that same
			// position, so the enum orders must line up.
			switch (BupaGroundMilesApp.BADGES.values()[badge.getName().ordinal()]) {
			  
			  case WELCOME:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_welcome_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  // Counted badge: the circle image is shown with the quantity written over it. For
			  // example, a quantity of 3 shows "3".
			  case EARLY_BIRD:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_early_bird_badge);
				iVBadgesItemNumber.setImageResource(R.drawable.badge_early_bird_badge_circle);
				iVBadgesItemNumber.setVisibility(View.VISIBLE);
				if (badge.getQuantity() > 0) {
					// Joining with "" makes a String, so setText shows the digits instead of
					// treating an int as a string resource id.
					tVBadgesItemNumber.setText("" + badge.getQuantity());
					bBadgeShare.setVisibility(View.VISIBLE);
				} else {
					tVBadgesItemNumber.setVisibility(View.GONE);
					iVBadgesItemNumber.setVisibility(View.GONE);
				}
				break;
			  case HEALTH_HEART:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_health_heart_badge);
				iVBadgesItemNumber.setImageResource(R.drawable.badge_health_heart_badge_circle);
				iVBadgesItemNumber.setVisibility(View.VISIBLE);
				if (badge.getQuantity() > 0) {
					tVBadgesItemNumber.setText("" + badge.getQuantity());
					bBadgeShare.setVisibility(View.VISIBLE);
				} else {
					tVBadgesItemNumber.setText("" + badge.getQuantity());					
					tVBadgesItemNumber.setVisibility(View.GONE);
					iVBadgesItemNumber.setVisibility(View.GONE);					
				}
				break;
			  case BUPA_HEART:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_bupa_heart_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  case FACEBOOK_INVITE:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_facebook_invite_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  case GROUP_LEADER:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_group_leader_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  case SUPER_USER:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_super_user_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  case SUPERUSER_PRO:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_super_user_pro_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  case PARK_RANGER:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_location_badge);
				iVBadgesItemNumber
						.setImageResource(R.drawable.badge_location_circle_badge);
				iVBadgesItemNumber.setVisibility(View.VISIBLE);
				if (badge.getQuantity() > 0) {
					tVBadgesItemNumber.setText("" + badge.getQuantity());
					bBadgeShare.setVisibility(View.VISIBLE);
					lLBadgeParkNameContainer.setVisibility(View.VISIBLE);
					// Park name comes from the stored LAST_PARK_VISITED parameter, with "" passed
					// as the default.
					tVBadgeParkName.setText(
					((BupaGroundMilesApp) getActivity().getApplicationContext()).
						getStringParameter(
						BupaGroundMilesApp.PARAMETERS.LAST_PARK_VISITED, ""));
				} else {
					tVBadgesItemNumber.setVisibility(View.GONE);
					bBadgeShare.setVisibility(View.VISIBLE);
					iVBadgesItemNumber.setVisibility(View.GONE);					
				}
				break;
			  case DAILY_5K:
            	// The title is rebuilt with a distance argument in the user's unit. In miles, 5 km
            	// is converted and rounded with Math.round: about 3.11 becomes 3, shown as "3mi".
            	// Otherwise the text is the literal "5km".
            	if (type == DISTANCE_UNITS_TYPE.MILES) {
         	        tVBadgeTitle.setText(String.format
       	                (getString(R.string.daily_challenge_5k_badge_title), 
       	                Math.round(Util.convertDistanceUnitsFromTo(5, 
       	                DISTANCE_UNITS_TYPE.KILOMETERS, DISTANCE_UNITS_TYPE.MILES)) + "mi"));        		
                } else {
                    tVBadgeTitle.setText(String.format
                    	    (getString(R.string.daily_challenge_5k_badge_title), "5km"));                    	
                }
				iVBadgesItemBackground.setImageResource(R.drawable.badge_daily_challenge_5k_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  case DAILY_10K:
                // Same pattern, using the same format string as the 5 km case. In miles, 10 km is
                // about 6.21 and rounds to "6mi"; 15 km gives "9mi" and 20 km gives "12mi" in the
                // next two cases.
                if (type == DISTANCE_UNITS_TYPE.MILES) {
            	    tVBadgeTitle.setText(String.format
           		        (getString(R.string.daily_challenge_5k_badge_title), 
           		        Math.round(Util.convertDistanceUnitsFromTo(10, 
           		        DISTANCE_UNITS_TYPE.KILOMETERS, DISTANCE_UNITS_TYPE.MILES))
           		        + "mi"));
                } else {
                    tVBadgeTitle.setText(String.format
                        	(getString(R.string.daily_challenge_5k_badge_title), "10km"));
                }
				iVBadgesItemBackground.setImageResource(R.drawable.badge_daily_challenge_10k_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  case DAILY_15K:
                if (type == DISTANCE_UNITS_TYPE.MILES) {
            	    tVBadgeTitle.setText(String.format
           		            (getString(R.string.daily_challenge_5k_badge_title), 
           		            Math.round(Util.convertDistanceUnitsFromTo(15, 
           		            DISTANCE_UNITS_TYPE.KILOMETERS, DISTANCE_UNITS_TYPE.MILES)) + "mi"));
                } else {
                    tVBadgeTitle.setText(String.format
                        (getString(R.string.daily_challenge_5k_badge_title), "15km"));
                }
				iVBadgesItemBackground.setImageResource(R.drawable.badge_daily_challenge_15k_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  case DAILY_20K:
				if (type == DISTANCE_UNITS_TYPE.MILES) {
          	        tVBadgeTitle.setText(String.format
         	                (getString(R.string.daily_challenge_5k_badge_title),            	                 
         	        	    Math.round(Util.convertDistanceUnitsFromTo(20, DISTANCE_UNITS_TYPE.KILOMETERS, 
         	        	    DISTANCE_UNITS_TYPE.MILES)) + "mi"));    
                } else {
                    tVBadgeTitle.setText(String.format
                        	(getString(R.string.daily_challenge_5k_badge_title), "20km"));                   	
                }
				iVBadgesItemBackground.setImageResource(R.drawable.badge_daily_challenge_20k_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  case CALORY_BURNER:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_calories_badge);
				iVBadgesItemNumber.setImageResource(R.drawable.badge_calorie_burner_circle_badge);
				iVBadgesItemNumber.setVisibility(View.VISIBLE);
				if (badge.getQuantity() > 0) {
					tVBadgesItemNumber.setText("" + badge.getQuantity());
					bBadgeShare.setVisibility(View.VISIBLE);
				} else {
					tVBadgesItemNumber.setVisibility(View.GONE);
					iVBadgesItemNumber.setVisibility(View.GONE);
				}
				break;
			  case WALK_WORLD1:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_walk_world1_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  case WALK_WORLD2:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_walk_world2_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  case WALK_WORLD3:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_walk_world3_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  case WALK_WORLD4:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_walk_world4_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  case WALK_WORLD5:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_walk_world5_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  // The global badge keeps the share area hidden even when earned.
			  case GLOBAL_CHALLENGE:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_ground_miles_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.INVISIBLE);
				break;
			  case CHAD_STRIDER:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_chad_strider_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  case GROUP_CHALLENGE:
				  bBadgeShare.setVisibility(View.VISIBLE);
		    	  // The challenge icon is picked by the badge's position in the
		    	  // challenges_icons_large typed array, with -1 passed as the default resource id.
		    	  // Positions below the group_challenge_last_not_individual integer hide the
		    	  // count; those at or above it show the group circle with the quantity.
		    	  TypedArray iconsMedium = getResources().obtainTypedArray(R.array.challenges_icons_large);
		 	  	  iVBadgesItemBackground.setImageResource(
		    		iconsMedium.getResourceId(((BadgeChallenge) badge).getIdPosition(), -1));
		    	  if(((BadgeChallenge) badge).getIdPosition() < 
		    	      getResources().getInteger(R.integer.group_challenge_last_not_individual)){	
						iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				  }
				  else{
						iVBadgesItemNumber
	 					  .setImageResource(R.drawable.badge_group_circle);
						tVBadgesItemNumber.setText("" + badge.getQuantity());					
						tVBadgesItemNumber.setVisibility(View.VISIBLE);
						break;
		    	  }
		    	  break;
			  case CORPORATIVE:
				  bBadgeShare.setVisibility(View.VISIBLE);
				  // The image URL is loaded through this fragment's Picasso, cropped to fill the
				  // view and passed through CircleTransformation. With no activity or a null URL
				  // the view keeps its layout image.
				  if (getActivity() != null && ((BadgeCompanies) badge).getBadgeImage() != null) {
                      iVBadgesItemBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                      String imageUrl = ((BadgeCompanies) badge).getBadgeImage();
                      picasso.load(imageUrl).transform(new CircleTransformation()).into(iVBadgesItemBackground);
                  }
                  iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				  break;	  
			  default: break;
			}
		} else {
			// Not-earned branch: the share area is hidden first. Only PARK_RANGER and CORPORATIVE
			// turn it back on below, and counted badges set their text to "0" and then hide it.
			bBadgeShare.setVisibility(View.INVISIBLE);
			switch (BupaGroundMilesApp.BADGES.values()[badge.getName().ordinal()]) {
			  case WELCOME:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_welcome_badge_gray);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  case EARLY_BIRD:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_early_bird_badge_gray);
				tVBadgesItemNumber.setText("0");
				tVBadgesItemNumber.setVisibility(View.GONE);
				iVBadgesItemNumber.setVisibility(View.GONE);
				break;
			  case HEALTH_HEART:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_health_heart_badge_gray);
				tVBadgesItemNumber.setText("0");
				tVBadgesItemNumber.setVisibility(View.GONE);
				iVBadgesItemNumber.setVisibility(View.GONE);
				break;
			  case BUPA_HEART:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_bupa_heart_badge_gray);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  case FACEBOOK_INVITE:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_facebook_invite_badge_gray);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  case GROUP_LEADER:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_group_leader_badge_gray);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  case SUPER_USER:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_super_user_badge_gray);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  case SUPERUSER_PRO:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_super_user_pro_badge_gray);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  // Gray park image, but the park name and the button that initListeners wires to park
			  // selection stay visible, so that flow is reachable before the badge is earned.
			  case PARK_RANGER:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_location_badge_gray);
				tVBadgesItemNumber.setText("0");
				tVBadgesItemNumber.setVisibility(View.GONE);
				iVBadgesItemNumber.setVisibility(View.GONE);
				lLBadgeParkNameContainer.setVisibility(View.VISIBLE);
				tVBadgeParkName.setText(
				((BupaGroundMilesApp) getActivity().getApplicationContext()).
					getStringParameter(
					BupaGroundMilesApp.PARAMETERS.LAST_PARK_VISITED, ""));
				bBadgeShare.setVisibility(View.VISIBLE);
				break;
			  case DAILY_5K:
              	if (type == DISTANCE_UNITS_TYPE.MILES) {
            	    tVBadgeTitle.setText(String.format
           		            (getString(R.string.daily_challenge_5k_badge_title),
           		            Math.round(Util.convertDistanceUnitsFromTo(5, 
           		            DISTANCE_UNITS_TYPE.KILOMETERS, DISTANCE_UNITS_TYPE.MILES)) 
           		            + "mi"));        		
             } else {
                  tVBadgeTitle.setText(String.format
                      	(getString(R.string.daily_challenge_5k_badge_title), "5km"));                    	
              }
				iVBadgesItemBackground.setImageResource(R.drawable.badge_daily_challenge_5k_badge_gray);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  case DAILY_10K:
              if (type == DISTANCE_UNITS_TYPE.MILES) {
            	  tVBadgeTitle.setText(String.format
                        	(getString(R.string.daily_challenge_5k_badge_title), 
                        	Math.round(Util.convertDistanceUnitsFromTo(10,
                        	DISTANCE_UNITS_TYPE.KILOMETERS, DISTANCE_UNITS_TYPE.MILES)) + "mi"));
              } else {
         	       tVBadgeTitle.setText(String.format
                    	   (getString(R.string.daily_challenge_5k_badge_title), "10km"));
              }
				iVBadgesItemBackground.setImageResource(R.drawable.badge_daily_challenge_10k_badge_gray);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  case DAILY_15K:
              if (type == DISTANCE_UNITS_TYPE.MILES) {
            	  tVBadgeTitle.setText(String.format
                        	(getString(R.string.daily_challenge_5k_badge_title),
                        	Math.round(Util.convertDistanceUnitsFromTo(15, 
                        	DISTANCE_UNITS_TYPE.KILOMETERS, DISTANCE_UNITS_TYPE.MILES)) + "mi"));
              } else {
         	       tVBadgeTitle.setText(String.format
                    	   (getString(R.string.daily_challenge_5k_badge_title), "15km"));                    	
              }
				iVBadgesItemBackground.setImageResource(R.drawable.badge_daily_challenge_15k_badge_gray);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  case DAILY_20K:
              if (type == DISTANCE_UNITS_TYPE.MILES) {
            	  tVBadgeTitle.setText(String.format
                        	(getString(R.string.daily_challenge_5k_badge_title),
                        	 Math.round(Util.convertDistanceUnitsFromTo(20,
                        	 DISTANCE_UNITS_TYPE.KILOMETERS, DISTANCE_UNITS_TYPE.MILES)) + "mi"));    
              } else {
         	       tVBadgeTitle.setText(String.format
                    	   (getString(R.string.daily_challenge_5k_badge_title), "20km"));                   	
              }
				iVBadgesItemBackground.setImageResource(R.drawable.badge_daily_challenge_20k_badge_gray);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  case CALORY_BURNER:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_calories_badge_gray);
				tVBadgesItemNumber.setText("0");
				tVBadgesItemNumber.setVisibility(View.GONE);
				iVBadgesItemNumber.setVisibility(View.GONE);
				break;
			  case WALK_WORLD1:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_walk_world1_badge_gray);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  case WALK_WORLD2:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_walk_world2_badge_gray);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  case WALK_WORLD3:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_walk_world3_badge_gray);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  case WALK_WORLD4:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_walk_world4_badge_gray);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  case WALK_WORLD5:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_walk_world5_badge_gray);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  // GLOBAL_CHALLENGE here, and CHAD_STRIDER below, use the same drawable as in the
			  // earned branch.
			  case GLOBAL_CHALLENGE:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_ground_miles_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  case CHAD_STRIDER:
				iVBadgesItemBackground.setImageResource(R.drawable.badge_chad_strider_badge);
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
				break;
			  case GROUP_CHALLENGE:
		    	  TypedArray iconsMedium = getResources().obtainTypedArray(R.array.challenges_icons_large);
		 	  	  iVBadgesItemBackground.setImageResource(
		    		iconsMedium.getResourceId(((BadgeChallenge) badge).getIdPosition(), -1));
				iVBadgesItemNumber.setVisibility(View.INVISIBLE);
		    	  break;
			  // Company badges that are not yet earned load their image through the activity's
			  // Volley ImageLoader instead of Picasso, with no circle transform. Volley may call
			  // onResponse first with a null bitmap when the image is not cached and again once it
			  // arrives. Errors are ignored and leave the view unchanged.
			  case CORPORATIVE:
				  if (getActivity() != null) {
		            bBadgeShare.setVisibility(View.VISIBLE);
			            if (((BadgeCompanies) badge).getBadgeImage() != null) {
				           ((NavDrawerActivity)getActivity()).getImageLoader().get
					       (((BadgeCompanies) badge).getBadgeImage(), 
					       new ImageLoader.ImageListener() {
				                @Override
				                public void onResponse
				                (ImageLoader.ImageContainer response, boolean isImmediate) {
					               iVBadgesItemBackground.setImageBitmap(response.getBitmap());
				                }
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                                 
			                });
		                }
		              iVBadgesItemNumber.setVisibility(View.INVISIBLE);
		          }
		    	  break;
			  default: break;
			}			
		}
	}
    /**
     * Picasso transformation that passes the source, with its own width and height, to
     * Util.getRoundedShape and returns that result. The source is recycled afterwards, as Picasso
     * expects when a transformation returns a different bitmap. A null source yields null.
     */
    public class CircleTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap output = null;
            if (source != null) {
                output = Util.getRoundedShape(source, source.getWidth(), source.getHeight());
                source.recycle();
               }
            return output;
        }
        @Override
        public String key() {
            // Picasso's cache key for this transformation; every use of it shares "circle()", so
            // transformed results can be cached and reused under that key.
            return "circle()";
        }
    }
    
	/**
	 * Only the model changes. The views show the quantity read during initViews, so the new count
	 * and earned state appear only after the view is rebuilt.
	 */
	public void increaseAmount() {
		badge.setQuantity(badge.getQuantity() + 1);
	}
	
	/**
	 * Length, in milliseconds, of the countdown that closes the loading dialog after a share tap;
	 * 4000 means four seconds, whether or not the share work has finished.
	 */
	private static final long LOADING_SCREENSHOT_TIME = 4000;
	
	private void initListeners(){
	  // The park badge's button checks connectivity, then GPS, before navigating. Every other kind
	  // shares a screenshot.
	  if(BupaGroundMilesApp.BADGES.values()[badge.getName().ordinal()] == 
  			  BupaGroundMilesApp.BADGES.PARK_RANGER){
		  bBadgeShare.setOnClickListener
	            (new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	BaseApplication myBupaGroundMilesApplication = 
	        			(BaseApplication)getActivity().getApplicationContext();
        		// Internet is checked first, then whether the GPS provider is enabled; navigation
        		// happens only when both pass. The getActivity() null check guards the navigation
        		// call.
        		if (myBupaGroundMilesApplication.isConnectedToInternet()) {	        		
		            LocationManager manager 
		            	= (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
		            if (manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
		        		if (getActivity() != null) { 
		        			((NavDrawerActivity)getActivity()).
		        			  navigateLowLevelContentFragment(new MyBadgesSelectPark(), 
				  		      getString(R.string.park_range_select_title),
				  		      getString(R.string.park_range_select_title));
		        		}
		            } else {
		            	// GPS is off: the dialog's OK button dismisses it and then calls
		            	// onBackPressed, leaving this screen.
		            	final MessageDialog dialog = new MessageDialog(getActivity());
		    			dialog.setMessage(getActivity().
		    			getString(R.string.park_range_no_locations_available));
		    			dialog.setOkButtonClickListener(new OnClickListener() {							
		    				@Override
		    				public void onClick(View v) {
		    					if (dialog != null) {
		    						dialog.dismiss();
		    					} 
		    					if (getActivity()!= null) { 
		    						getActivity().onBackPressed();
		    					}
		    				}
		    			});
		    			dialog.show();
		            } 
        		} else {
	     			// No connection: the dialog's OK button only dismisses it, so the user stays
	     			// on this screen.
	     			final MessageDialog dialog = new MessageDialog(getActivity());
	    			dialog.setMessage(getActivity().
	    			getString(R.string.no_internet));
	    			dialog.setOkButtonClickListener(new OnClickListener() {							
	    				@Override
	    				public void onClick(View v) {
	    					if (dialog != null) {
	    						dialog.dismiss();
	    					} 
	    				}
	    			});
	    			dialog.show();
        		}
	        }
	    });
	  }
	  else{
	    bBadgeShare.setOnClickListener
            (new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
    		
        	// The tap is reported to both trackers before the loading dialog is shown and the
        	// screenshot taken.
        	TrackingUtils.GoogleAnalyticsTracker(getActivity(), R.string.ga_category_ui, 
        			R.string.ga_action_ui_button, R.string.ga_label_ui_button_badge);
    		TrackingUtils.FlurryTrackEvent(getActivity(), R.string.ga_label_ui_button_badge);
      			
        	((NavDrawerActivity)getActivity()).showLoadingDialog();

            // The screenshot covers the whole view tree. The drawing cache is copied with
            // createBitmap because disabling the cache on the next line destroys the view's own
            // bitmap; the copy is what the loader compresses and later recycles.
            View rootView = v.getRootView();
            rootView.setDrawingCacheEnabled(true);
            final Bitmap croppedImage = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);

	    	// The screenshot is taken above on the UI thread. forceLoad starts loadInBackground
	    	// directly, without a LoaderManager. The file write and share chooser run from that
	    	// call, while the CountDownTimer below dismisses the loading dialog on its own schedule.
	    	new AsyncTaskLoader<Void>(getActivity()) {
			@Override
			public Void loadInBackground() {
		    	// FLAG_GRANT_READ_URI_PERMISSION lets the app chosen in the chooser read the
		    	// attached URI.
		    	final Intent intent = new Intent(Intent.ACTION_SEND);
		            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		            File mediaStorageDir = new File(getActivity().getCacheDir(), 
		            		BupaGroundMilesApp.class.getSimpleName());
		            
		            if (!mediaStorageDir.exists()) {
		                // A failed mkdirs is only logged and the share goes on; the screenshot
		                // itself is written to the path built below.
		                if (!mediaStorageDir.mkdirs()) {
		                    Log.d(MyBadgesDescriptionFragment.class.getSimpleName(), 
		                    		"failed to create directory");
		                }
		            }
		                
		            // Create a media file name
		            String mPath = 
		            	Environment.getExternalStorageDirectory() + File.separator + "screenShot.jpg";
		            File pictureFile = new File(mPath);
		            Uri mSaveUri = Uri.fromFile(pictureFile);
		            
		            
		              if (mSaveUri != null) {
		                  // The file URI is opened through the ContentResolver and the bitmap is
		                  // written as a JPEG at quality 90. An IOException is logged, and the
		                  // intent is still sent with the same URI.
		                  try {
		                	  OutputStream outputStream = 
		                	          getActivity().getContentResolver().openOutputStream(mSaveUri);
		                      if (outputStream != null) {
		                    	  croppedImage.compress(CompressFormat.JPEG, 90, outputStream);
		                      }
		                     outputStream.close();
		                  } catch (IOException ex) {
		                      Log.e(MyBadgesDescriptionFragment.class.getSimpleName(), 
		                    		  "Cannot open file: " + mSaveUri, ex);
		                  }
		                } else {
		                    Log.e(MyBadgesDescriptionFragment.class.getSimpleName(), 
		                    		"not defined image url");
		                }
		        // Recycled once written, since nothing reads the bitmap after compression.
		        croppedImage.recycle();
		        // Points at the same path the JPEG was written to, attached as EXTRA_STREAM with
		        // an image MIME type.
		        final Uri myUri = Uri.parse("file://" + mPath);
		        intent.putExtra(Intent.EXTRA_STREAM, myUri);
		        intent.setType("image/*");
		        // Each badge kind picks its own message resource and fills its format argument
		        // with the share_link string.
		        switch (BupaGroundMilesApp.BADGES.values()[badge.getName().ordinal()]) {
		
				  case WELCOME: 
				    doNormalSharing(intent,
						String.format(getString(R.string.share_badge_welcome_badge),
						getString(R.string.share_link)));
				  break;
				  case EARLY_BIRD:
				    doNormalSharing
				    (intent, String.format(getString(R.string.share_badge_early_bird_badge), 
				    getString(R.string.share_link)));
				  break;
				  case HEALTH_HEART:
				    doNormalSharing
				    (intent, String.format(getString(R.string.share_badge_health_heart_badge), 
				    getString(R.string.share_link)));
				  break;
				  case BUPA_HEART: 
				    doNormalSharing
				    (intent, String.format(getString(R.string.share_badge_bupa_hearth_badge), 
				    getString(R.string.share_link)));
				  break;
				  case FACEBOOK_INVITE:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_facebook_invite_badge), 
					getString(R.string.share_link)));
				  break;
				  case GROUP_LEADER:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_group_leader_badge), 
					getString(R.string.share_link)));
				  break;
				  case SUPER_USER:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_super_user_badge), 
					getString(R.string.share_link)));
				  break;
				  case SUPERUSER_PRO:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_super_user_pro_badge), 
					getString(R.string.share_link)));
				  break;
				  case PARK_RANGER:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_park_ranger_badge), 
					getString(R.string.share_link)));
				  break;
				  case DAILY_5K:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_daily_challenge_1_badge), 
					getString(R.string.share_link)));
				  break;
				  case DAILY_10K:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_daily_challenge_2_badge), 
					getString(R.string.share_link)));
				  break;
				  case DAILY_15K:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_daily_challenge_3_badge), 
					getString(R.string.share_link)));
				  break;
				  case DAILY_20K:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_daily_challenge_4_badge), 
					getString(R.string.share_link)));
				  break;
				  case CALORY_BURNER:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_calory_burner_badge), 
					getString(R.string.share_link)));
				  break;
				  case WALK_WORLD1:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_walk_world_1_badge), 
					getString(R.string.share_link)));
				  break;
				  case WALK_WORLD2:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_walk_world_2_badge), 
					getString(R.string.share_link)));
				  break;
				  case WALK_WORLD3:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_walk_world_3_badge), 
					getString(R.string.share_link)));
				  break;
				  case WALK_WORLD4:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_walk_world_4_badge), 
					getString(R.string.share_link)));
				  break;
				  case WALK_WORLD5:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_walk_world_5_badge), 
					getString(R.string.share_link)));
				  break;
				  case GLOBAL_CHALLENGE:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_bupa_ground_miles_challenge), 
					getString(R.string.share_link)));
				  break;
				  case CHAD_STRIDER:
					doNormalSharing
					(intent, String.format(getString(R.string.share_badge_chad_strider), 
					getString(R.string.share_link)));
				  break;
				  case CORPORATIVE:
				  	if (getActivity() != null) {
					  // The stored distance is a string in meters, so it must parse as a double.
					  // It is converted to the user's preferred unit. For example, "5000" with
					  // kilometres gives 5.0, formatted by formatOneDecimalForced, and (int) 5.0 =
					  // 5 selects the unit word through getUnitMetricPlural.
					  DISTANCE_UNITS_TYPE unitType = 
					    Util.getMetricTypePreference(getActivity());
					    		
				      double distance = Util.convertDistanceUnitsFromTo
					    (Double.parseDouble
					    (((BadgeCompanies) badge).getBadgeDistance()),
				  		DISTANCE_UNITS_TYPE.METERS, unitType);
				      doNormalSharing
				      (intent, getString(R.string.share_badge_corporative_badge, 
				      ((BadgeCompanies) badge).getBadgeName(), 
					  Util.formatOneDecimalForced(distance) + " " + 
					  Util.getUnitMetricPlural(getActivity(), (int) distance)));
					}
				  break;
				  default: 
				    // Kinds without a case, GROUP_CHALLENGE among them, still open the chooser,
				    // with an empty message.
				    doNormalSharing(intent, "");
				  break;
		        
				}
			    return null;
			}
	    	}.forceLoad();
	    	
	    	
    		// Runs for LOADING_SCREENSHOT_TIME with a 1 ms tick that does nothing. onFinish closes
    		// the loading dialog only if the fragment is still attached.
    		new CountDownTimer(LOADING_SCREENSHOT_TIME, 1) {
                public void onTick(long millisUntilFinished) {
                }
    			@Override
    			public void onFinish() {
    				if (getActivity() != null) {
    	    			((NavDrawerActivity)getActivity()).dismissLoadingDialog();
    				}
    			}
    		}.start();
       }
	  });
	 }
	}
	
	/**
	 * Adds the shared subject and the given message to the intent, then starts a chooser titled
	 * with badges_share_title. It is called from loadInBackground, so it runs on the loader's
	 * worker thread.
	 */
	private void doNormalSharing(Intent intent, String message){
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, 
        		getString(R.string.badges_share_title)));
        return;
	}
	
}
