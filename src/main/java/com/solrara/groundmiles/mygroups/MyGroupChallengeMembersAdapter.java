/*
 * Lists the members of a group challenge with their name and total distance, which is held in
 * metres. Individual challenges show a completion mark; group challenges show a rank number.
 * updateData replaces the member list, sets the individual flag, and reads the distance unit from
 * the hosting BaseActivity before the list is redrawn.
 */
package com.solrara.groundmiles.mygroups;

import android.content.Context;
import android.support.v4.app.BaseActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants.DISTANCE_UNITS_TYPE;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.UserChallengeData;
import com.solrara.groundmiles.util.Util;

import java.util.ArrayList;

public class MyGroupChallengeMembersAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount and getView work before updateData is first called.
	 */
	ArrayList<UserChallengeData> data = new ArrayList<UserChallengeData>();
	/**
	 * Chooses between the completion mark (true) and the rank number (false) in every row.
	 */
	private boolean isIndividual = false;
	private LayoutInflater inflater;
	/**
	 * Stays null until updateData sets it. While null, getView takes the miles branch.
	 */
	private DISTANCE_UNITS_TYPE type;

	/**
	 * Must be a BaseActivity, because updateData casts it to read and store the unit parameter.
	 */
	private Context context;

	public MyGroupChallengeMembersAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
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

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_group_challenge_miles_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iVGroupMemberComplete);
			holder.position = (TextView) convertView.findViewById(R.id.tVGroupMemberPosition);
			holder.name = (TextView) convertView.findViewById(R.id.tVGroupMemberName);
			holder.distance = (TextView) convertView.findViewById(R.id.tVGroupMemberMiles);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// In individual mode an incomplete member's mark is INVISIBLE, not GONE, so names stay
		// aligned with rows that do show the mark.
		if (isIndividual) {
			if (data.get(position).getComplete()) {
				holder.image.setVisibility(View.VISIBLE);
			} else {
				holder.image.setVisibility(View.INVISIBLE);
			}

			holder.position.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.GONE);
			
			holder.position.setVisibility(View.VISIBLE);

		}
		
		// The rank is the 1-based list position, so the list order given to updateData is the
		// ranking.
		holder.position.setText(position + 1 + "");

		String memberName = getMemberName(position);

		holder.name.setText(memberName);

		// Only KILOMETERS divides by 1000 here, so 2500 metres shows as 2.5. Every other value,
		// null included, is converted to miles through Util.
		if (type == DISTANCE_UNITS_TYPE.KILOMETERS) {
			double km = data.get(position).getTotalDistance()/1000.0;			
			holder.distance.setText(Util.formatOneDecimalForced(km));
		} else { 
			double mil = Util.convertDistanceUnitsFromTo(data.get(position).getTotalDistance(), DISTANCE_UNITS_TYPE.METERS, DISTANCE_UNITS_TYPE.MILES);
			holder.distance.setText(Util.formatOneDecimalForced(mil));
		}
		
		return convertView;
	}

	/**
	 * Builds the name of the member, format of the name as follow: FirstName LastInitial.
	 * 
	 * @param position int						Position of the member in the list.
	 * @return name String						Member name. 
	 */
	private String getMemberName(int position) {
		// Builds "first name, space, upper-cased last initial": Jane and doe give "Jane D". A
		// missing last name gives "Jane " with a trailing space, and a missing first name gives "
		// D".
		String name = "";
		String firstname = "";
		String lastname = "";
		
		UserChallengeData member = data.get(position);

		if (member.getFirstName() != null)
			firstname = member.getFirstName();

		if (member.getLastName() != null)
			lastname = member.getLastName();

		name = firstname + " " + (lastname.isEmpty() ? "" : lastname.substring(0, 1).toUpperCase());

		return name;
	}

	/**
	 * Update the adapter data.
	 * 
	 * @param members ArrayList<UserChallengeData>	List of challenge members. 
	 * @param isIndividual boolean					Whether the challenge is individual.
	 */
	public void updateData(ArrayList<UserChallengeData> members, boolean isIndividual) {
		this.isIndividual = isIndividual;
		// Reads the stored unit from the activity parameters. If none is stored, MILES is used and
		// written back, so later reads find a value.
		this.type = (DISTANCE_UNITS_TYPE) ((BaseActivity) context).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.METRIC_TYPE);
		if (this.type == null) {
			this.type = DISTANCE_UNITS_TYPE.MILES;
			((BaseActivity) context).setParameter(BupaGroundMilesApp.PARAMETERS.METRIC_TYPE, this.type);
		}
		// The list is taken as given, not copied, so later changes to it show up on the next
		// redraw.
		data = members;
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public ImageView image;
		public TextView position;
		public TextView name;
		public TextView distance;
	}
}
