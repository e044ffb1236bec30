/*
 * Adapts a list of group members into rows showing rank, a short name and total distance. The rank
 * is the row position plus one, so the list order becomes the ranking. updateData reads the
 * distance unit from the host activity, storing MILES there when none is set, before it swaps in
 * the data and refreshes the list. The context is cast to BaseActivity for that lookup.
 */
package com.solrara.groundmiles.mygroups;

import android.content.Context;
import android.support.v4.app.BaseActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.Member;
import com.solrara.groundmiles.util.Util;

import java.util.ArrayList;

public class MyGroupMembersAdapter extends BaseAdapter {
	
	private Constants.DISTANCE_UNITS_TYPE type;
	/**
	 * Package-visible and replaced wholesale by updateData; getCount treats null as empty.
	 */
	ArrayList<Member> data = new ArrayList<Member>();
	
	private LayoutInflater inflater;

	private Context context;
	
	public MyGroupMembersAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return data!=null?data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses convertView when possible; the holder kept in its tag avoids repeated findViewById
	 * lookups.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // Check if a view can be reused, otherwise inflate a view from the item layout.
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_group_miles_item, null);
            
            //Init view holder with references to each component
            holder.position = (TextView) convertView.findViewById(R.id.tVGroupMemberPosition);
            holder.name = (TextView) convertView.findViewById(R.id.tVGroupMemberName);
            holder.distance = (TextView) convertView.findViewById(R.id.tVGroupMemberMiles);
            
            convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }

        // Fill the view holder
        holder.position.setText(""+(position+1));
        
        String memberName = getMemberName(position);
        holder.name.setText(memberName);        
        
        // Stored distance is in metres. KILOMETERS divides by 1000, so 12345 m shows as 12.3 at
        // one decimal. Any other unit goes through the metres-to-miles conversion.
        if(type==Constants.DISTANCE_UNITS_TYPE.KILOMETERS){
        	holder.distance.setText(Util.formatOneDecimalForced(data.get(position).getTotal_distance()/1000.0));
        }else{
        	holder.distance.setText(Util.formatOneDecimalForced(Util.convertDistanceUnitsFromTo(data.get(position).getTotal_distance(),Constants.DISTANCE_UNITS_TYPE.METERS,Constants.DISTANCE_UNITS_TYPE.MILES)));
        }
        
		
		return convertView;
	}
	
	
	/**
	 * Returns the first name plus an upper-cased last-name initial. For "Ana" and "smith" this
	 * gives "Ana S"; a missing last name gives just the first name, and a missing first name with
	 * a last name gives " S".
	 */
	private String getMemberName(int position) {
		String firstName = "";
		String lastName = "";
		Member member = data.get(position);
		
		if (member.getFirst_name() != null) {
			firstName = member.getFirst_name();
		}
		if (member.getLast_name() != null) {
			lastName = member.getLast_name();
		}
		
		StringBuilder stringBuilder = new StringBuilder();
		
		if (lastName.length() > 0) {
			stringBuilder.append(firstName).append(" ").append(lastName.substring(0, 1).toUpperCase());
		} else {
			stringBuilder.append(firstName);
		}
		
		return stringBuilder.toString();
	}
	

	/**
	 * The unit is read again on every update, so a changed preference takes effect with the next
	 * data set.
	 */
	public void updateData(ArrayList<Member> data){
		type = (Constants.DISTANCE_UNITS_TYPE) ((BaseActivity)context).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.METRIC_TYPE);
        if(type==null) {
        	type = Constants.DISTANCE_UNITS_TYPE.MILES;
        	((BaseActivity)context).setParameter(BupaGroundMilesApp.PARAMETERS.METRIC_TYPE, type);
        }
		
		this.data = data;
		notifyDataSetChanged();
	}
	
	public static class ViewHolder{
		public TextView name;
		public TextView position;
		public TextView distance;
	}
}
