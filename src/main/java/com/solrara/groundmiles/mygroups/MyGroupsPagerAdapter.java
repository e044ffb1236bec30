/*
 * Supplies one ViewPager page per group, each showing the group's total distance and a coloured
 * circle, or a dedicated image for the one highlighted group id. The constructor resolves the
 * distance unit and that id once. instantiateItem inflates a page, adds it to the container and
 * returns the view itself as the page key, which isViewFromObject compares by identity and
 * destroyItem removes. Tapping a page opens that group's detail fragment through the hosting
 * navigation activity.
 */
package com.solrara.groundmiles.mygroups;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.BaseActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.Group;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.Util;

import java.util.ArrayList;

public class MyGroupsPagerAdapter extends PagerAdapter {
   private ArrayList<Group> groups = new ArrayList<Group>();
   private LayoutInflater mInflater;
   private Context context;
   private Constants.DISTANCE_UNITS_TYPE type;
   /**
    * -1 means no highlighted group. It is read once from the app parameters and can be replaced
    * through setSamsungGroupId.
    */
   private int samsungGroupID=-1;


   /**
    * Both casts below are unchecked, so context must be a BaseActivity whose application object is
    * the app's own application class.
    */
   public MyGroupsPagerAdapter(Context context, ArrayList<Group> groups) {
      super();
      this.groups = groups;
      this.mInflater = (LayoutInflater) context.
              getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.context = context;
      type = (Constants.DISTANCE_UNITS_TYPE) ((BaseActivity) context)
              .getSerializableParameter(BupaGroundMilesApp.PARAMETERS.METRIC_TYPE);

      // With no stored unit, miles is chosen and written back to the activity parameters, so later
      // readers see the same default.
      if (type == null) {
         type = Constants.DISTANCE_UNITS_TYPE.MILES;
         ((BaseActivity) context).setParameter(BupaGroundMilesApp.PARAMETERS.METRIC_TYPE, type);
      }
      samsungGroupID= ((BupaGroundMilesApp)context.getApplicationContext()).getIntegerParameter(BupaGroundMilesApp.PARAMETERS.INT_SAMSUNG_GROUP_ID,-1);
   }


   @Override
   public Object instantiateItem(ViewGroup collection, final int position) {
      View convertView;
      convertView = mInflater.inflate(R.layout.my_groups_item_fragment, null);
      TextView textView = (TextView) convertView.findViewById(R.id.tVGalleryMiles);
      ImageView imageView = (ImageView) convertView.findViewById(R.id.iVGalleryGroup);
      Group currentGroup=(Group) groups.get(position);
      TextView tVGalleryLabel = (TextView) convertView.findViewById(R.id.tVGalleryLabel);
      //check if samsung exists
      if((samsungGroupID != -1) && (currentGroup.getId() == samsungGroupID)){
         imageView.setImageResource(R.drawable.circle_samsung);
         ImageView iVGalleryLabel=((ImageView)convertView.findViewById(R.id.iVGalleryLabel));
         iVGalleryLabel.setVisibility(View.VISIBLE);
      }
      else {
         // Colours follow the page index, not the group. Positions 6 and above set no image and
         // keep whatever the layout defines.
         switch (position) {
            case 0:
               imageView.setImageResource(R.drawable.circle_violet);
               break;
            case 1:
               imageView.setImageResource(R.drawable.circle_blue);
               break;
            case 2:
               imageView.setImageResource(R.drawable.circle_red);
               break;
            case 3:
               imageView.setImageResource(R.drawable.circle_green);
               break;
            case 4:
               imageView.setImageResource(R.drawable.circle_purple);
               break;
            case 5:
               imageView.setImageResource(R.drawable.circle_orange);
               break;
         }
      }
      // Total distance is treated as metres, so 12345 becomes 12.345 before formatting in
      // kilometres. Any unit other than kilometres shows miles.
      if(type == Constants.DISTANCE_UNITS_TYPE.KILOMETERS){
         textView.setText(Util.formatOneDecimalOptional(groups.get(position).getTotalDistance() / 1000.0));
         tVGalleryLabel.setText(R.string.group_total_kms_group);
      }else{
         textView.setText(Util.formatOneDecimalOptional(Util.convertDistanceUnitsFromTo(groups.get(position).getTotalDistance(),
                 Constants.DISTANCE_UNITS_TYPE.METERS, Constants.DISTANCE_UNITS_TYPE.MILES)));
         tVGalleryLabel.setText(R.string.group_total_miles_group);
      }
      // Add Click Listener on Each item
      convertView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             // The group is read when the page is tapped, from whatever list the field holds then,
             // and passed serialized under "group". context must be a NavDrawerActivity.
             Group group = (Group) groups.get(position);
            Bundle args = new Bundle();
            args.putSerializable("group", group);
            MyGroupMilesPagerFragment mGMPF = new MyGroupMilesPagerFragment();
            mGMPF.setArguments(args);
            ((NavDrawerActivity) context).navigateLowLevelContentFragment(mGMPF,
                    group.getName(), MyGroupMilesPagerFragment.class.getSimpleName());
         }
      });
      collection.addView(convertView);
      return convertView;
   }


   @Override
   public int getCount() {
      return groups.size();
   }


   @Override
   public boolean isViewFromObject(View arg0, Object arg1) {
      return arg0 == arg1;
   }


   @Override
   public void destroyItem(ViewGroup collection, int position, Object o) {
      View view = (View) o;
      collection.removeView(view);
   }

   @Override
   public int getItemPosition(Object object) {
      // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all pages, so
      // setData also refreshes pages already on screen.
      return POSITION_NONE;
   }

   public void setData(ArrayList<Group> data){
      groups = data;
      notifyDataSetChanged();
   }

   public void setSamsungGroupId(int groupId){
      // Only pages instantiated after this call use the new id, because nothing here triggers a
      // rebuild.
      samsungGroupID=groupId;
   }
}
