/*
 * Adapts a JSON array of venue objects to list rows showing each venue's name and its distance in
 * kilometres. Rows are recycled through a ViewHolder stored as the view's tag. updateData swaps
 * the array but does not notify, so the caller must call notifyDataSetChanged afterwards.
 */
package com.solrara.groundmiles.mybadges;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectParkListItemAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private JSONArray items;
	private Context context;
	
	public SelectParkListItemAdapter(Context context, JSONArray items){
		this.context = context;
		this.items = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	 
	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public JSONObject getItem(int position) {
		
		// Returns null, after printing the stack trace, when the position is out of range or the
		// entry is not a JSON object.
		JSONObject jsonObject = null;
		
		try {
			jsonObject = items.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		   
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers work by position.
		return 0;
	}
	
	public static class ViewHolder {
		public TextView name;
		public TextView distance;
		public ImageView icon;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			// Inflated without a parent, and views are reused only through the tag set below.
			convertView = mInflater.inflate(R.layout.select_park_item, null);
		    holder = new ViewHolder();
 
		    holder.name = (TextView)convertView.findViewById(R.id.tVSelectParkItemName);
		    holder.distance = (TextView)convertView.findViewById(R.id.tVSelectParkItemDistance);
		    holder.icon = (ImageView)convertView.findViewById(R.id.iVSelectParkItemIcon);
		    
		    convertView.setTag(holder);
		    
		} else {
		   holder = (ViewHolder) convertView.getTag();
		}
		
		try {
			final JSONObject item = items.getJSONObject(position);
			holder.name.setText(item.getString("name"));
			
			// The distance is read in metres from location.distance, converted to kilometres and
			// shown with two decimals, so a converted 1.234 displays as 1.23. A missing field
			// leaves the row with the text it had before. The separator follows the device locale.
			final double distance = item.getJSONObject("location").getDouble("distance");
			final double convertedDistance = Util.convertDistanceUnitsFromTo(distance, Constants.DISTANCE_UNITS_TYPE.METERS, Constants.DISTANCE_UNITS_TYPE.KILOMETERS);
			holder.distance.setText(String.format("%.2f %s", convertedDistance, context.getString(R.string.units_kilometers_shortname)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	public void updateData(JSONArray newItems){
		// A null array is ignored, and the previous items stay in place.
		if(newItems != null){
			items = newItems;
		}
	}

}
