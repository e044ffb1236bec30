/*
 * Shows one list row per completed challenge from a JSONArray, with the challenge name and its
 * total distance. The distance is stored in metres and shown as miles or kilometres according to
 * the unit type fixed at construction. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package com.solrara.groundmiles.mygroups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants.DISTANCE_UNITS_TYPE;
import com.solrara.groundmiles.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class ChallengesCompletedAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private JSONArray data;
	/**
	 * Chosen once in the constructor. Any value other than MILES, null included, shows kilometres.
	 */
	private DISTANCE_UNITS_TYPE type;

	public ChallengesCompletedAdapter(Context context, JSONArray data, DISTANCE_UNITS_TYPE type) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null array yields an empty list instead of failing.
		return data != null ? data.length() : 0;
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
		// A fresh holder is made on each call, but for a recycled row it is replaced by the one
		// stored in the tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_group_challenge_miles_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iVGroupMemberComplete);
			holder.position = (TextView) convertView.findViewById(R.id.tVGroupMemberPosition);
			holder.miles = (TextView) convertView.findViewById(R.id.tVGroupMemberMiles);
			holder.name = (TextView) convertView.findViewById(R.id.tVGroupMemberName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set again on every bind because recycled rows keep their earlier state.
		// The position column is never shown in this list.
		holder.position.setVisibility(View.GONE);
		holder.image.setVisibility(View.VISIBLE);
		holder.miles.setVisibility(View.VISIBLE);
		holder.name.setVisibility(View.VISIBLE);
		
		try {
			holder.name.setText(data.getJSONObject(position).getString("challenge_name"));
			// For a JSON null, org.json's getString returns the text "null". That value is caught
			// below and treated as a distance of 0.
			String distance = data.getJSONObject(position).getString("challenge_total_distance");
			double distanceAmount = 0d;
			if (distance != null && !"null".equals(distance))
				distanceAmount = Double.parseDouble(distance);
			
			// The stored value is in metres and is converted through Util to the chosen unit, then
			// shown with one decimal.
			if (type == DISTANCE_UNITS_TYPE.MILES)
				holder.miles.setText(Util.formatOneDecimalForced(Util.convertDistanceUnitsFromTo(distanceAmount, DISTANCE_UNITS_TYPE.METERS, DISTANCE_UNITS_TYPE.MILES)));
			else
				holder.miles.setText(Util.formatOneDecimalForced(Util.convertDistanceUnitsFromTo(distanceAmount, DISTANCE_UNITS_TYPE.METERS, DISTANCE_UNITS_TYPE.KILOMETERS)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
					
		return convertView;
	}

	private static class ViewHolder {
		public ImageView image;
		public TextView position;
		public TextView miles;
		public TextView name;
	}
}
