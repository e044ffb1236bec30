/*
 * Binds a list of Badge objects to item views and draws each badge as an image, an optional
 * counter bubble and a text label. getView reuses recycled rows through a ViewHolder stored as the
 * view's tag. It then walks a chain of name comparisons, where each badge name picks its drawables
 * and label. A positive quantity switches the artwork from the _gray drawables to the plain ones.
 * The distance-unit type set at construction decides how the daily-distance labels read. Company
 * badges are fetched from a URL through a Picasso instance that every adapter shares, and
 * CircleTransformation crops them to a circle. updateData swaps the whole list and asks the host
 * view to redraw.
 */
package com.solrara.groundmiles.mybadges;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.Badge;
import com.solrara.groundmiles.model.BadgeChallenge;
import com.solrara.groundmiles.model.BadgeCompanies;
import com.solrara.groundmiles.util.Util;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

/**
 * The context, the unit type and the icon array are fixed in the constructor. Only the badge list
 * changes afterwards, through updateData, and every call to getView reads all of them again.
 */
public class MyBadgesAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so getCount and getView always see the list most recently
     * passed to the constructor or to updateData.
     */
    private ArrayList<Badge> badges;
    private LayoutInflater inflater;
    private Context ctx;
    /**
     * Only MILES changes any output: it converts the daily distances to rounded miles. Every other
     * value, null included, falls to the branches that print fixed kilometre labels.
     */
    private Constants.DISTANCE_UNITS_TYPE type;
    /**
     * Icons for group-challenge badges, looked up by the position that
     * BadgeChallenge.getIdPosition returns, not by the adapter row position.
     */
    private TypedArray groupChallengesIcons;
    /**
     * A Picasso instance shared by all adapters, with its own OkHttp downloader. Images loaded
     * through it do not share the memory cache of Picasso.with(ctx).
     */
    Picasso picasso;
    /**
     * Static, so it lives as long as the class is loaded. The first adapter constructed creates
     * it, and every later adapter picks up that same instance and its HTTP client.
     */
    private static Picasso sharedPicasso;
    public MyBadgesAdapter(Context context, ArrayList<Badge> data, Constants.DISTANCE_UNITS_TYPE type) {
        // The inflater comes from the context given here, so item views are built with that
        // context's theme and resources.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        badges = data;
        ctx = context;
        this.type = type;
        // Resolved once per adapter rather than on every getView call, because group-challenge
        // rows look up their icon each time they are bound.
        groupChallengesIcons = context.getResources().obtainTypedArray(R.array.challenges_icons_small);

        // One client is created for the shared Picasso instance, and the downloader built on it
        // is used only by that instance.
        if (sharedPicasso == null) {
            // This client backs all of the shared instance's downloads, so every image request
            // made through it shares one connection pool.
            final OkHttpClient client = new OkHttpClient();
            // The builder gets the application context because the instance is static and outlives
            // any single screen; holding an activity context here would keep that activity in
            // memory.
            sharedPicasso = new Picasso.Builder(context.getApplicationContext()).downloader(new OkHttpDownloader(client)).build();
        }
        // Copied into an instance field so getView can use one name for the loader, while the
        // static field still decides which object that is.
        picasso = sharedPicasso;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the current list, so after updateData the count
        // changes as soon as the host asks again.
        return badges.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle: the layout is inflated once and its
        // four child views are looked up once, then cached in the holder.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_badges_item, null);
            holder.background = (ImageView) convertView.findViewById(R.id.iVBadges);
            holder.numberBackground = (ImageView) convertView.findViewById(R.id.iVBadgesNumber);
            holder.number = (TextView) convertView.findViewById(R.id.tVBadgesNumber);
            holder.label = (TextView) convertView.findViewById(R.id.tVBadgesLabel);
            // The holder travels with the view as its tag, so a later recycle of this view skips
            // every findViewById call.
            convertView.setTag(holder);
        }
        else{
            // The holder can be read back this way only because every view this adapter hands out
            // got its tag in the branch above.
            holder = (ViewHolder) convertView.getTag();
            if(holder.container != null){
                holder.container.cancelRequest();
            }
        }

        // Clearing the bitmap first stops a recycled row from briefly showing the previous badge's
        // artwork while this badge's image is set or downloaded.
        holder.background.setImageBitmap(null);
        // Cancels any company-logo download still bound to this ImageView on the shared instance.
        // Otherwise an earlier row's logo could finish later and overwrite the image set below.
        picasso.cancelRequest(holder.background);
        //Load data
        final Badge badge = badges.get(position);
        if(badges.size() == 0){

            if(badge.getName().equals(BupaGroundMilesApp.BADGES.WELCOME)){
                holder.background.setImageResource(R.drawable.badge_welcome_badge_small_gray);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.welcome_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.EARLY_BIRD)){
                holder.background.setImageResource(R.drawable.badge_early_bird_badge_small_gray);
                holder.numberBackground.setImageResource(R.drawable.badge_circle_small_gray);
                holder.number.setVisibility(View.GONE);
                holder.numberBackground.setVisibility(View.GONE);
                holder.label.setText(ctx.getString(R.string.early_bird_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.HEALTH_HEART)){
                holder.background.setImageResource(R.drawable.badge_health_heart_badge_small_gray);
                holder.numberBackground.setImageResource(R.drawable.badge_circle_small_gray);
                holder.number.setVisibility(View.GONE);
                holder.numberBackground.setVisibility(View.GONE);
                holder.label.setText(ctx.getString(R.string.health_heart_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.BUPA_HEART)){
                holder.background.setImageResource(R.drawable.badge_bupa_heart_badge_small_gray);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.bupa_heart_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.GROUP_LEADER)){
                holder.background.setImageResource(R.drawable.badge_group_leader_badge_small_gray);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.group_leader_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.SUPER_USER)){
                holder.background.setImageResource(R.drawable.badge_super_user_badge_small_gray);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.super_user_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.SUPERUSER_PRO)){
                holder.background.setImageResource(R.drawable.badge_super_user_pro_badge_small_gray);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.super_user_pro_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.PARK_RANGER)){
                holder.background.setImageResource(R.drawable.badge_location_badge_small_gray);
                holder.numberBackground.setImageResource(R.drawable.badge_circle_small_gray);
                holder.number.setVisibility(View.GONE);
                holder.numberBackground.setVisibility(View.GONE);
                holder.label.setText(ctx.getString(R.string.location_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.DAILY_5K)){
                holder.background.setImageResource(R.drawable.badge_daily_challenge_5k_badge_small_gray);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.number.setVisibility(View.INVISIBLE);

                if(type == Constants.DISTANCE_UNITS_TYPE.MILES){
                    long roundValue = Math.round(Util.convertDistanceUnitsFromTo(5.0, Constants.DISTANCE_UNITS_TYPE.KILOMETERS, Constants.DISTANCE_UNITS_TYPE.MILES));
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), String.valueOf(roundValue) + "mi"));
                } else {
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), "5km"));
                }
            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.DAILY_10K)){
                holder.background.setImageResource(R.drawable.badge_daily_challenge_10k_badge_small_gray);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                if(type == Constants.DISTANCE_UNITS_TYPE.MILES){
                    long roundValue = Math.round(Util.convertDistanceUnitsFromTo(10.0, Constants.DISTANCE_UNITS_TYPE.KILOMETERS, Constants.DISTANCE_UNITS_TYPE.MILES));
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), String.valueOf(roundValue) + "mi"));
                } else {
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), "10km"));
                }
            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.DAILY_15K)){
                holder.background.setImageResource(R.drawable.badge_daily_challenge_15k_badge_small_gray);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                if(type == Constants.DISTANCE_UNITS_TYPE.MILES){
                    long roundValue = Math.round(Util.convertDistanceUnitsFromTo(15.0, Constants.DISTANCE_UNITS_TYPE.KILOMETERS, Constants.DISTANCE_UNITS_TYPE.MILES));
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), String.valueOf(roundValue) + "mi"));
                } else {
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), "15km"));
                }
            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.DAILY_20K)){
                holder.background.setImageResource(R.drawable.badge_daily_challenge_20k_badge_small_gray);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                if(type == Constants.DISTANCE_UNITS_TYPE.MILES){
                    long roundValue = Math.round(Util.convertDistanceUnitsFromTo(20.0, Constants.DISTANCE_UNITS_TYPE.KILOMETERS, Constants.DISTANCE_UNITS_TYPE.MILES));
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), String.valueOf(roundValue) + "mi"));
                } else {
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), "20km"));
                }
            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.CALORY_BURNER)){
                holder.background.setImageResource(R.drawable.badge_calories_badge_small_gray);
                holder.numberBackground.setImageResource(R.drawable.badge_circle_small_gray);
                holder.number.setVisibility(View.GONE);
                holder.numberBackground.setVisibility(View.GONE);
                holder.label.setText(ctx.getString(R.string.calories_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.WALK_WORLD1)){
                holder.background.setImageResource(R.drawable.badge_walk_world1_badge_small_gray);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.walk_world_1_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.WALK_WORLD2)){
                holder.background.setImageResource(R.drawable.badge_walk_world2_badge_small_gray);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.walk_world_2_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.WALK_WORLD3)){
                holder.background.setImageResource(R.drawable.badge_walk_world3_badge_small_gray);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.walk_world_3_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.WALK_WORLD4)){
                holder.background.setImageResource(R.drawable.badge_walk_world4_badge_small_gray);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.walk_world_4_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.WALK_WORLD5)){
                holder.background.setImageResource(R.drawable.badge_walk_world5_badge_small_gray);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.walk_world_5_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.GLOBAL_CHALLENGE)){
                holder.background.setVisibility(View.GONE);
                holder.label.setVisibility(View.GONE);
                holder.number.setVisibility(View.GONE);
                holder.numberBackground.setVisibility(View.GONE);
                holder.label.setText(ctx.getString(R.string.badges_global_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.CHAD_STRIDER)){
                holder.background.setVisibility(View.GONE);
                holder.label.setVisibility(View.GONE);
                holder.number.setVisibility(View.GONE);
                holder.numberBackground.setVisibility(View.GONE);
                holder.label.setText(ctx.getString(R.string.chad_strider_badge_title));

            } else if(badge.getName().equals(BupaGroundMilesApp.BADGES.CORPORATIVE)){
                holder.background.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imageUrl = ((BadgeCompanies) badge).getBadgeImage();
                Picasso.with(ctx).load(imageUrl).transform(new CircleTransformation()).into(holder.background);

                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.label.setText(((BadgeCompanies) badge).getBadgeName());

            } else {
                convertView = null;
            }

        } else {
            // Names are compared with equals in a fixed order, and the first match wins. A name
            // that matches none of them reaches the final else, which hides the row's contents.
            if(badge.getName().equals(BupaGroundMilesApp.BADGES.WELCOME)){
                // The quantity picks the artwork: any value above zero uses the plain drawable,
                // and zero or a negative value uses the _gray one. Welcome never shows a counter,
                // whatever the quantity.
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_welcome_badge_small);

                }else{
                    holder.background.setImageResource(R.drawable.badge_welcome_badge_small_gray);
                }

                // These calls undo any GONE state left by a recycled row that last held a hidden
                // global or strider badge, or a badge with an unknown name.
                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.welcome_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.EARLY_BIRD)){
                // Early Bird shows a counter. For a quantity of 3, the bubble gets the early-bird
                // circle and the number view reads "3". At zero, both the number and the bubble
                // are removed.
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_early_bird_badge_small);
                    holder.numberBackground.setImageResource(R.drawable.badge_early_bird_badge_small_circle);
                    // Concatenating with an empty string turns the int into its decimal text, so a
                    // quantity of 12 becomes "12".
                    holder.number.setText(""+badge.getQuantity());
                    holder.number.setVisibility(View.VISIBLE);
                    holder.numberBackground.setVisibility(View.VISIBLE);

                }else{
                    holder.background.setImageResource(R.drawable.badge_early_bird_badge_small_gray);
                    holder.numberBackground.setImageResource(R.drawable.badge_circle_small_gray);
                    // The text is reset to "0" even though the view is hidden next, so a stale
                    // count from a recycled row never lingers in it.
                    holder.number.setText("0");
                    // GONE, unlike the INVISIBLE used elsewhere, also gives up the layout space
                    // the view took. A zero-count row is laid out as though it had no bubble at
                    // all.
                    holder.number.setVisibility(View.GONE);
                    holder.numberBackground.setVisibility(View.GONE);
                }

                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(ctx.getString(R.string.early_bird_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.HEALTH_HEART)){
                // Same counter scheme as Early Bird, with the heart-specific circle drawable for
                // positive counts and the shared gray circle when the count is zero.
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_health_heart_badge_small);
                    holder.numberBackground.setImageResource(R.drawable.badge_health_heart_badge_small_circle);
                    holder.number.setText(""+badge.getQuantity());
                    holder.number.setVisibility(View.VISIBLE);
                    holder.numberBackground.setVisibility(View.VISIBLE);

                }else{
                    holder.background.setImageResource(R.drawable.badge_health_heart_badge_small_gray);
                    holder.numberBackground.setImageResource(R.drawable.badge_circle_small_gray);
                    holder.number.setVisibility(View.GONE);
                    holder.numberBackground.setVisibility(View.GONE);
                }

                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(ctx.getString(R.string.health_heart_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.BUPA_HEART)){
                // Only the image follows the quantity here. The counter and its bubble stay
                // invisible but keep their space, so the badge lines up with the counted ones.
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_bupa_heart_badge_small);

                }else{
                    holder.background.setImageResource(R.drawable.badge_bupa_heart_badge_small_gray);

                }

                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.bupa_heart_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.GROUP_LEADER)){
                // The quantity only switches between the plain and gray artwork; it is never shown
                // as a number for this badge.
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_group_leader_badge_small);

                }else{
                    holder.background.setImageResource(R.drawable.badge_group_leader_badge_small_gray);

                }
                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.group_leader_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.SUPER_USER)) {
                if (badge.getQuantity() > 0) {
                    holder.background.setImageResource(R.drawable.badge_super_user_badge_small);

                } else {
                    holder.background.setImageResource(R.drawable.badge_super_user_badge_small_gray);

                }
                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.super_user_badge_title));

            } else if(badge.getName().equals(BupaGroundMilesApp.BADGES.SUPERUSER_PRO)) {
                if (badge.getQuantity() > 0) {
                    holder.background.setImageResource(R.drawable.badge_super_user_pro_badge_small);

                } else {
                    holder.background.setImageResource(R.drawable.badge_super_user_pro_badge_small_gray);

                }
                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.super_user_pro_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.PARK_RANGER)){
                // Counted like Early Bird: a positive quantity shows the location circle and the
                // count, and zero removes both and resets the text to "0".
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_location_badge_small);
                    holder.numberBackground.setImageResource(R.drawable.badge_location_circle_badge_small);
                    holder.number.setText(""+badge.getQuantity());
                    holder.number.setVisibility(View.VISIBLE);
                    holder.numberBackground.setVisibility(View.VISIBLE);

                }else{
                    holder.background.setImageResource(R.drawable.badge_location_badge_small_gray);
                    holder.numberBackground.setImageResource(R.drawable.badge_circle_small_gray);
                    holder.number.setText("0");
                    holder.number.setVisibility(View.GONE);
                    holder.numberBackground.setVisibility(View.GONE);
                }

                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(ctx.getString(R.string.location_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.DAILY_5K)){
                // The four daily-distance badges share one layout. The quantity picks plain or
                // gray artwork, and the label carries the distance in the chosen unit.
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_daily_challenge_5k_badge_small);

                }else{
                    holder.background.setImageResource(R.drawable.badge_daily_challenge_5k_badge_small_gray);
                }

                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);

                // With MILES, the 5 km distance goes through the unit converter and is rounded to
                // a whole number. If the converter returns about 3.11, Math.round gives 3 and the
                // label argument becomes "3mi".
                if(type == Constants.DISTANCE_UNITS_TYPE.MILES){
                    long roundValue = Math.round(Util.convertDistanceUnitsFromTo(5.0, Constants.DISTANCE_UNITS_TYPE.KILOMETERS, Constants.DISTANCE_UNITS_TYPE.MILES));
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), String.valueOf(roundValue) + "mi"));
                } else {
                    // For any non-miles type the distance is a fixed string, not a conversion, so
                    // the label reads "5km" exactly.
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), "5km"));
                }

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.DAILY_10K)){
                // Unlike the 5 km branch, this branch also forces the image and label visible, so
                // it recovers a row that was last used for a hidden badge.
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_daily_challenge_10k_badge_small);

                }else{
                    holder.background.setImageResource(R.drawable.badge_daily_challenge_10k_badge_small_gray);

                }

                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);

                // The same format string serves all four distances; only its argument changes. A
                // converted value near 6.21 rounds to 6 and gives "6mi", and non-miles types get
                // "10km".
                if(type == Constants.DISTANCE_UNITS_TYPE.MILES){
                    long roundValue = Math.round(Util.convertDistanceUnitsFromTo(10.0, Constants.DISTANCE_UNITS_TYPE.KILOMETERS, Constants.DISTANCE_UNITS_TYPE.MILES));
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), String.valueOf(roundValue) + "mi"));
                } else {
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), "10km"));
                }

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.DAILY_15K)){
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_daily_challenge_15k_badge_small);

                }else{
                    holder.background.setImageResource(R.drawable.badge_daily_challenge_15k_badge_small_gray);

                }

                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);

                // A converted value near 9.32 rounds to 9, so the label argument is "9mi". Any
                // other unit type gets the literal "15km".
                if(type == Constants.DISTANCE_UNITS_TYPE.MILES){
                    long roundValue = Math.round(Util.convertDistanceUnitsFromTo(15.0, Constants.DISTANCE_UNITS_TYPE.KILOMETERS, Constants.DISTANCE_UNITS_TYPE.MILES));
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), String.valueOf(roundValue) + "mi"));
                } else {
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), "15km"));
                }

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.DAILY_20K)){
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_daily_challenge_20k_badge_small);

                }else{
                    holder.background.setImageResource(R.drawable.badge_daily_challenge_20k_badge_small_gray);

                }

                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);

                // A converted value near 12.43 rounds to 12, so the label argument is "12mi". Any
                // other unit type gets the literal "20km".
                if(type == Constants.DISTANCE_UNITS_TYPE.MILES){
                    long roundValue = Math.round(Util.convertDistanceUnitsFromTo(20.0, Constants.DISTANCE_UNITS_TYPE.KILOMETERS, Constants.DISTANCE_UNITS_TYPE.MILES));
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), String.valueOf(roundValue) + "mi"));
                } else {
                    holder.label.setText(String.format(ctx.getString(R.string.daily_challenge_5k_badge_title), "20km"));
                }
            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.CALORY_BURNER)){
                // Counted like Early Bird, with its own circle for positive counts. At zero the
                // number text is reset to "0" and both counter views are removed from the layout.
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_calories_badge_small);
                    holder.numberBackground.setImageResource(R.drawable.badge_calorie_burner_circle_badge_small);
                    holder.number.setText(""+badge.getQuantity());
                    holder.number.setVisibility(View.VISIBLE);
                    holder.numberBackground.setVisibility(View.VISIBLE);

                }else{
                    holder.background.setImageResource(R.drawable.badge_calories_badge_small_gray);
                    holder.numberBackground.setImageResource(R.drawable.badge_circle_small_gray);
                    holder.number.setText("0");
                    holder.number.setVisibility(View.GONE);
                    holder.numberBackground.setVisibility(View.GONE);
                }

                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(ctx.getString(R.string.calories_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.WALK_WORLD1)){
                // The five WALK_WORLD levels share one pattern: a plain or gray image picked by
                // quantity, a fixed title string, and no visible counter.
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_walk_world1_badge_small);

                }else{
                    holder.background.setImageResource(R.drawable.badge_walk_world1_badge_small_gray);

                }
                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.walk_world_1_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.WALK_WORLD2)){
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_walk_world2_badge_small);

                }else{
                    holder.background.setImageResource(R.drawable.badge_walk_world2_badge_small_gray);

                }
                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.walk_world_2_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.WALK_WORLD3)){
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_walk_world3_badge_small);

                }else{
                    holder.background.setImageResource(R.drawable.badge_walk_world3_badge_small_gray);

                }
                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.walk_world_3_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.WALK_WORLD4)){
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_walk_world4_badge_small);

                }else{
                    holder.background.setImageResource(R.drawable.badge_walk_world4_badge_small_gray);

                }
                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.walk_world_4_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.WALK_WORLD5)){
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_walk_world5_badge_small);

                }else{
                    holder.background.setImageResource(R.drawable.badge_walk_world5_badge_small_gray);

                }
                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.label.setText(ctx.getString(R.string.walk_world_5_badge_title));

            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.GLOBAL_CHALLENGE)){
                // This badge is drawn only once its quantity is above zero. It gets its artwork,
                // its title and visible image and label views, while the counter stays invisible.
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_ground_miles_badge_small);

                    holder.background.setVisibility(View.VISIBLE);
                    holder.label.setVisibility(View.VISIBLE);
                    holder.number.setVisibility(View.INVISIBLE);
                    holder.numberBackground.setVisibility(View.INVISIBLE);
                    holder.label.setText(ctx.getString(R.string.badges_global_badge_title));
                }else{
                    // At zero the four child views are all hidden, so nothing of this badge is
                    // drawn, although the row view is still returned and keeps its slot.
                    holder.background.setVisibility(View.GONE);
                    holder.label.setVisibility(View.GONE);
                    holder.number.setVisibility(View.GONE);
                    holder.numberBackground.setVisibility(View.GONE);
                }
            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.CHAD_STRIDER)){
                // Same rule as the global badge: above zero it shows its artwork and title,
                // otherwise all four child views are hidden.
                if(badge.getQuantity() > 0){
                    holder.background.setImageResource(R.drawable.badge_chad_strider_badge_small);

                    holder.background.setVisibility(View.VISIBLE);
                    holder.label.setVisibility(View.VISIBLE);
                    holder.number.setVisibility(View.INVISIBLE);
                    holder.numberBackground.setVisibility(View.INVISIBLE);
                    holder.label.setText(ctx.getString(R.string.chad_strider_badge_title));
                }else{
                    holder.background.setVisibility(View.GONE);
                    holder.label.setVisibility(View.GONE);
                    holder.number.setVisibility(View.GONE);
                    holder.numberBackground.setVisibility(View.GONE);
                }
            }else if(badge.getName().equals(BupaGroundMilesApp.BADGES.GROUP_CHALLENGE)){
                // The badge must be a BadgeChallenge, or the cast throws. Its getIdPosition
                // indexes the icon array, and -1 is the default passed on when that entry holds no
                // resource.
                holder.background.setImageResource(groupChallengesIcons.getResourceId(((BadgeChallenge) badge).getIdPosition(), -1));

                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                holder.label.setText(((BadgeChallenge) badge).getChallengeName());

                // The counter appears only for challenges whose position is at or above the
                // integer resource. For example, if that resource is 4, positions 4 and up show
                // the count, while positions 0 to 3 keep the counter invisible, as set just above.
                if(((BadgeChallenge) badge).getIdPosition() >= ctx.getResources().getInteger(R.integer.group_challenge_last_not_individual)){
                    holder.numberBackground.setImageResource(R.drawable.badge_group_circle_small);
                    holder.number.setVisibility(View.VISIBLE);
                    holder.numberBackground.setVisibility(View.VISIBLE);
                    // Reached only in the branch above, so counter-style challenges show their raw
                    // quantity, for instance "7", inside the group circle.
                    holder.number.setText(""+badge.getQuantity());
                }

            } else if(badge.getName().equals(BupaGroundMilesApp.BADGES.CORPORATIVE)){
                // Centre-cropping fills the square view before the downloaded bitmap is rounded,
                // so the logo fills the circle instead of leaving margins.
                holder.background.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The badge must be a BadgeCompanies for both casts in this branch. The image
                // comes from its URL, not from a bundled drawable.
                String imageUrl = ((BadgeCompanies) badge).getBadgeImage();
                // Loaded through the adapters' shared Picasso instance. Picasso ties the request to
                // the ImageView, so a later load into the same recycled view replaces this one.
                picasso.load(imageUrl).transform(new CircleTransformation()).into(holder.background);

                holder.background.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);

                holder.number.setVisibility(View.INVISIBLE);
                holder.numberBackground.setVisibility(View.INVISIBLE);
                // The label is the company's own badge name taken from the object, not a string
                // resource, so it is shown exactly as supplied.
                holder.label.setText(((BadgeCompanies) badge).getBadgeName());

            }else {
                // The fallback for names the chain does not know: all four child views are hidden,
                // and the row is still returned as an empty cell.
                holder.background.setVisibility(View.GONE);
                holder.label.setVisibility(View.GONE);
                holder.number.setVisibility(View.GONE);
                holder.numberBackground.setVisibility(View.GONE);
            }

        }

        // On this path convertView is never null: it is either the recycled view or the one just
        // inflated.
        return convertView;
    }

    //To update badges information
    public void updateData(final ArrayList<Badge> data){
        // The new list replaces the old one by reference. Later changes the caller makes to that
        // list show up on the next redraw.
        this.badges = data;
        // Tells the host view the data changed, so it calls getCount again and rebinds the visible
        // rows through getView.
        notifyDataSetChanged();
    }

    /**
     * A Picasso transformation used only for company badges. It turns each downloaded bitmap into
     * a rounded one before Picasso stores and shows it.
     */
    public class CircleTransformation implements Transformation {


        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap final_result = null;
            if(source!=null) {
                final_result = Util.getRoundedShape(source, source.getWidth(), source.getHeight());
                // Picasso's Transformation contract requires the source to be recycled when a new
                // bitmap is returned, so its pixel memory is freed right away.
                source.recycle();
                return final_result;

            }else{
                return null;
            }
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key. Since every instance returns the same
            // string, a rounded logo cached for one row is reused for any other row that loads the
            // same URL.
            return "circle()";
        }
    }


    //ViewHolder
    public static class ViewHolder{

        /**
         * The main badge image. It shows either a bundled drawable or, for company badges, a
         * downloaded rounded logo.
         */
        public ImageView background;
        /**
         * The circle behind the counter. Its drawable changes per badge type and per quantity, so
         * each branch that shows it sets it again.
         */
        public ImageView numberBackground;
        /**
         * The counter text, shown only for counted badges with a positive quantity or for
         * counter-style group challenges.
         */
        public TextView number;
        /**
         * The caption under the badge. It comes from a string resource, a formatted distance, or a
         * name carried by the badge object.
         */
        public TextView label;
        public ImageLoader.ImageContainer container;
    }
}
