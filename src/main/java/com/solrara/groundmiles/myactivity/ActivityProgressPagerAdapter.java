/*
 * Pages activity progress entries from a JSON array, one ActivityProgressFragment per entry, with
 * each fragment using the adapter's current view type. updateData reverses the incoming array
 * before storing it, so the last page shows the first entry supplied. When data is not historical,
 * the last page is marked in progress and registered with the hosting NavDrawerActivity. In daily
 * mode that page also saves the current items as lastItems, which the weekly last page later needs
 * for its current-week data.
 */
package com.solrara.groundmiles.myactivity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solrara.groundmiles.model.ActivityProgress;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;

import java.lang.ref.WeakReference;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityProgressPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private JSONArray items;
    /**
     * Array that was current when the daily last page was built; while null, the weekly last page
     * falls through to the plain branch and is not marked in progress.
     */
    private JSONArray lastItems;
    private ActivityProgressFragment.MY_ACTIVITY_VIEW_TYPE viewType = ActivityProgressFragment.MY_ACTIVITY_VIEW_TYPE.DAILY;
	/**
	 * When true, no page is treated as the current one.
	 */
	private boolean isHistorical = false;
	

    public ActivityProgressPagerAdapter(FragmentManager fm, Context context, JSONArray items) {
        super(fm);
        this.context = context;
        this.items = items;
    }

    public boolean isHistorical() {
		return isHistorical;
	}

	public void setHistorical(boolean isHistorical) {
		this.isHistorical = isHistorical;
	}

	public JSONArray getItems() {
		return items;
	}

	public void setItems(JSONArray items) {
		this.items = items;
	}

	public ActivityProgressFragment.MY_ACTIVITY_VIEW_TYPE getViewType() {
        return viewType;
    }

    public void setViewType(ActivityProgressFragment.MY_ACTIVITY_VIEW_TYPE viewType) {
        this.viewType = viewType;
    }

    @Override
    public Fragment getItem(int position) {
        ActivityProgressFragment frg = new ActivityProgressFragment();
        frg.setViewType(getViewType());

       // Weekly current page: this week's item is combined with the saved daily items through
       // setDataFromJsonForCurrentWeek.
       if(position == getCount() -1 && !isHistorical &&
    		   frg.getViewType() == ActivityProgressFragment.MY_ACTIVITY_VIEW_TYPE.WEEKLY && lastItems != null) {

           if(items != null){
               try {
                   // position is always below items.length() here, because getCount returns that
                   // length whenever items is set.
                   JSONObject item = items.getJSONObject(position);
                   ActivityProgress data = new ActivityProgress();
                   data.setDataFromJsonForCurrentWeek(item, context, lastItems);
                   frg.setDayProgress(data);

               } catch (JSONException e) {
                   e.printStackTrace();
               } catch (ParseException e) {
                   e.printStackTrace();
               }
           }
           // The hosting context must be a NavDrawerActivity, or the cast that follows throws.
           frg.setCurrentInProgress(true);

           ((NavDrawerActivity) context).setMyActivityFragmentReference(new WeakReference<ActivityProgressFragment>(frg));
       }
       else if(position == getCount() -1 && !isHistorical &&
    		   frg.getViewType() == ActivityProgressFragment.MY_ACTIVITY_VIEW_TYPE.DAILY) {

           if(items != null){
               try {
                   JSONObject item = items.getJSONObject(position);
                   ActivityProgress data = new ActivityProgress();
                   data.setDataFromJson(item, context);
                   frg.setDayProgress(data);

               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
           frg.setCurrentInProgress(true);
           // Keeps a reference to this array; a later setItems swaps in a new array, so lastItems
           // still holds the daily data for a later weekly view.
           lastItems = items;
           ((NavDrawerActivity) context).setMyActivityFragmentReference(new WeakReference<ActivityProgressFragment>(frg));
       }
		else {
			  if(items != null){
	               try {
	                   JSONObject item = items.getJSONObject(position);
	                   ActivityProgress data = new ActivityProgress();
	                   data.setDataFromJson(item, context);
	                   frg.setDayProgress(data);
	
	               } catch (JSONException e) {
	                   e.printStackTrace();
	               }
	           }
           
		}
        return frg;
    }

    @Override
    public int getCount() {
        // With no items there is still one page, built without progress data.
        return (items == null) ? 1 : items.length();
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager recreate every page on notifyDataSetChanged, so a new view type or data
        // set always shows.
        return POSITION_NONE;
    }

    public void updateData(JSONArray newItems, boolean isHistorical){
    	setHistorical(isHistorical);
    	JSONArray reversed = new JSONArray();
        // newItems must not be null. For input [a, b, c] the stored array is [c, b, a], so
        // getCount is 3 and the last page, position 2, shows a.
        for(int i = newItems.length() - 1 ; i >= 0; i--) {
            try {
                reversed.put(newItems.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    	
        setItems(reversed);
        notifyDataSetChanged();
    }

}
