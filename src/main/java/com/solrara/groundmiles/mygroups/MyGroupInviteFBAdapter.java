/*
 * Shows Facebook friends for a group invite in one list made of two sections, friends who have the
 * app and friends who don't, each under its own header row. A single friend can be chosen with a
 * checkbox; the chosen list position is kept in checkedOne and turned back into a friend id by
 * getFBFriendID.
 */
package com.solrara.groundmiles.mygroups;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.model.FBFriends;

import java.util.ArrayList;

/**
 * Adapter to set the my group invite information.
 *
 */
public class MyGroupInviteFBAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<FBFriends> friendsWithApp;
	private ArrayList<FBFriends> friendsWithoutApp;
	/**
	 * List position of the chosen friend. -1 means nothing has been chosen yet.
	 */
	private int checkedOne = -1;
	private Context context;
	

	public MyGroupInviteFBAdapter(Context context, ArrayList<FBFriends> friendsWithApp, ArrayList<FBFriends> friendsWithoutApp) {
		this.context = context;
		this.friendsWithApp = friendsWithApp;
		this.friendsWithoutApp = friendsWithoutApp;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
	}
	
	
	@Override
	public int getCount() {
			// Two extra rows are for the section headers. With 3 app friends and 2 others the
			// count is 7: header at 0, app friends at 1 to 3, header at 4, others at 5 and 6.
			return friendsWithApp.size() + friendsWithoutApp.size() + 2;
	}
	
	public long getCheckedOne() {
		return checkedOne;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FBFriends data;

		// Position 0 and position friendsWithApp.size() + 1 are the two headers. A new view is
		// inflated for every call, so header and item layouts never get mixed up through
		// recycling.
		if (position == 0 || position == friendsWithApp.size() + 1) {
			convertView = inflater.inflate(R.layout.my_group_invite_facebook_header, null);
			
			TextView name = (TextView)convertView.findViewById(R.id.tVGRBInviteFacebookSeparator);
			
			if (position == 0) {
				name.setText(context.getString(R.string.group_miles_invite_facebook_on_group));
			} else {
				name.setText(context.getString(R.string.group_miles_invite_facebook_from_facebook));
			}
			convertView.setClickable(false);
		} else {
			convertView = inflater.inflate(R.layout.my_group_invite_facebook_item, null);

			final ViewHolder holder = new ViewHolder();

			holder.icon = (ImageView)convertView.findViewById(R.id.iVMyGroupInviteFacebook);
			holder.name = (TextView)convertView.findViewById(R.id.tVGRBMyGroupInviteFacebook);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.cBMyGroupInvite);

			convertView.setTag(holder);

			final ViewHolder tempViewHolder = (ViewHolder) convertView.getTag();
			// The checked state is set before the listener is attached below, so this call does
			// not count as a user choice.
			if (checkedOne == position) {
				tempViewHolder.checkBox.setChecked(true);
			} else {
				tempViewHolder.checkBox.setChecked(false);
			}

			final CheckBox cb = (CheckBox) holder.checkBox;
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Log.e("position", "checkedChange: " + position + " " + isChecked);
					// Fires when a box is checked or unchecked, and records the position either
					// way. The redraw then leaves only that row checked, so at most one friend is
					// chosen.
					checkedOne = position;
					notifyDataSetChanged();
				}
			});

			// Positions past the second header belong to friends without the app: with 3 app
			// friends, position 5 maps to index 5 - 5 = 0. Otherwise index is position - 1.
			if (position > friendsWithApp.size() + 1) {
				holder.icon.setVisibility(View.INVISIBLE);
				data = friendsWithoutApp.get(position - (friendsWithApp.size() + 2));
				holder.name.setText(data.getName());

			} else {
				holder.icon.setVisibility(View.VISIBLE);
				data = friendsWithApp.get(position - 1);
				holder.name.setText(data.getName());
			}

			convertView.setClickable(true);
		}

		return convertView;
	}

	public String getFBFriendID() {
		FBFriends friend;

		// Uses the same position arithmetic as getView. checkedOne must point at a friend row: at
		// -1 or at a header position the computed index falls outside the lists.
		if (checkedOne > friendsWithApp.size() + 1) {
			friend = friendsWithoutApp.get(checkedOne - (friendsWithApp.size() + 2));
		} else {
			friend = friendsWithApp.get(checkedOne - 1);
		}

		return friend.getId();
		
	}


	public static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public CheckBox checkBox;
	}
}
