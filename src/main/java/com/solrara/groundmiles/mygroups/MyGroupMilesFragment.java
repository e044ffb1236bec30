/*
 * Turns the group info JSON into a sorted member list in setData. When the view is built it shows
 * the summed distance in the user's units and one of two modes: with an active challenge, the
 * challenge's name, distance and its own member list; otherwise the group's members and, for
 * owners, the start-challenge button. The host activity must be NavDrawerActivity, which gets a
 * weak reference to the unread-count view, so it never keeps the view alive, and opens the chat
 * room. Both the views and the listeners read only the state setData left.
 */
package com.solrara.groundmiles.mygroups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.model.Challenge;
import com.solrara.groundmiles.model.Group;
import com.solrara.groundmiles.model.Member;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.model.UserChallengeData;
import com.solrara.groundmiles.mygroups.MyGroupMilesPagerFragment.MY_ACTIVITY_VIEW_TYPE;
import com.solrara.groundmiles.mygroups.challenges.ChallengeDialog;
import com.solrara.groundmiles.mygroups.utils.MembersSorter;
import com.solrara.groundmiles.mygroups.utils.UserChallengeDataSorter;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a group, built by MyGroupMilesPagerFragment for TODAY or TOTAL with that day's or
 * the all-time group info. It shows the group's distance, the members ranked by distance (or,
 * while a challenge runs, the challenge's members), the start-challenge entry for owners and the
 * chat entry. setViewType and setData are called before the fragment is added.
 */
public class MyGroupMilesFragment extends SherlockFragment {

	/**
	 * TODAY unless setViewType says otherwise; only the distance label's text depends on it.
	 */
	private MY_ACTIVITY_VIEW_TYPE viewType = MY_ACTIVITY_VIEW_TYPE.TODAY;
	private User user;
	private Group group;
	private JSONObject allChallenges;
	private Challenge activeChallenge;
	/**
	 * Starts empty, so a page shown without setData lists nobody and totals 0.
	 */
	private ArrayList<Member> members = new ArrayList<Member>();
	/**
	 * Null until a group object carrying the room arrives; the chat click then falls back to the
	 * activity's room.
	 */
	private String xmppRoomConference;

	private TextView tVMyGroupMilesTotal;
	private TextView tVMyGroupMilesLabel;
	private LinearLayout lLMyGroupMilesChallenge;
	private TextView tVMyGroupMilesChallengeName;
	private TextView tVMyGroupMilesChallengeDistance;
	private Button bMyGroupMilesStartChallenge;
	private ListView lVMyGroupMilesMembers;
	private RelativeLayout rLMyGroupMilesChat;
	private TextView tVMyGroupMilesUnread;

	public void setViewType(MY_ACTIVITY_VIEW_TYPE viewType) {
		this.viewType = viewType;
	}

	/**
	 * data is the group info response: data.users holds the members (distances in metres) and,
	 * when present, data.group.xmpp_room_conference the chat room. allChallenges is the all
	 * challenges response, which only owners get (an empty object otherwise). activeChallenge has
	 * no name when no challenge runs.
	 */
	public void setData(JSONObject data, User user, Group group, JSONObject allChallenges, Challenge activeChallenge)
			throws JSONException {
		this.user = user;
		this.group = group;
		this.allChallenges = allChallenges;
		this.activeChallenge = activeChallenge;

		// data.data.users must exist, or JSONException goes to the caller before any member is
		// built; user, group and the challenges are already stored by then.
		JSONArray users = data.getJSONObject("data").getJSONArray("users");
		members = new ArrayList<Member>();
		for (int i = 0; i < users.length(); i++) {
			JSONObject jUser = users.getJSONObject(i);
			// Missing fields fall back to 0 or the empty string, so a member without
			// total_distance adds nothing to the total.
			members.add(new Member(jUser.optInt("users_id"), jUser.optDouble("total_distance", 0), jUser.optString("email"),
					jUser.optString("fb_id"), jUser.optString("first_name"), jUser.optString("last_name"),
					jUser.optInt("total_steps")));
		}
		// Sorted once here with MembersSorter; the list keeps that order for the adapter and the
		// challenge dialog.
		Collections.sort(members, new MembersSorter());

		JSONObject jGroup = data.getJSONObject("data").optJSONObject("group");
		if (jGroup != null) {
			// Without a group object the field keeps its earlier value, which is null on a new
			// fragment.
			xmppRoomConference = jGroup.optString("xmpp_room_conference", null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_group_miles, container, false);

		// initViews comes first, because initListeners sets listeners on the views it finds.
		initViews(v);
		initListeners();

		return v;
	}

	private void initViews(View v) {
		tVMyGroupMilesTotal = (TextView) v.findViewById(R.id.tVMyGroupMilesTotal);
		tVMyGroupMilesLabel = (TextView) v.findViewById(R.id.tVMyGroupMilesLabel);
		lLMyGroupMilesChallenge = (LinearLayout) v.findViewById(R.id.lLMyGroupMilesChallenge);
		tVMyGroupMilesChallengeName = (TextView) v.findViewById(R.id.tVMyGroupMilesChallengeName);
		tVMyGroupMilesChallengeDistance = (TextView) v.findViewById(R.id.tVMyGroupMilesChallengeDistance);
		bMyGroupMilesStartChallenge = (Button) v.findViewById(R.id.bMyGroupMilesStartChallenge);
		lVMyGroupMilesMembers = (ListView) v.findViewById(R.id.lVMyGroupMilesMembers);
		rLMyGroupMilesChat = (RelativeLayout) v.findViewById(R.id.rLMyGroupMilesChat);
		tVMyGroupMilesUnread = (TextView) v.findViewById(R.id.tVMyGroupMilesUnread);

		// Distances arrive in metres and are shown in the user's preferred unit; e.g. members with
		// 1500 and 2300 m total 3800 m, which is 3.8 in kilometres.
		Constants.DISTANCE_UNITS_TYPE type = Util.getMetricTypePreference(getActivity());
		String unit = Util.getUnitMetricPlural(getActivity(), 4);

		// The group's distance is the sum of the listed members' distances.
		double total = 0;
		for (Member member : members) {
			total += member.getTotal_distance();
		}
		tVMyGroupMilesTotal.setText(Util.formatOneDecimalOptional(Util.convertDistanceUnitsFromTo(total,
				Constants.DISTANCE_UNITS_TYPE.METERS, type)));
		if (viewType == MY_ACTIVITY_VIEW_TYPE.TODAY) {
			// The unit is put into the string resource before the whole label is upper-cased.
			tVMyGroupMilesLabel.setText(getString(R.string.g3_my_group_miles_today, unit).toUpperCase());
		} else {
			tVMyGroupMilesLabel.setText(getString(R.string.g3_my_group_miles_total, unit).toUpperCase());
		}

		// A challenge counts as running only when it has a name, so a non-null Challenge without
		// one takes the members branch.
		if (activeChallenge != null && activeChallenge.getName() != null) {
			lLMyGroupMilesChallenge.setVisibility(View.VISIBLE);
			bMyGroupMilesStartChallenge.setVisibility(View.GONE);

			String target = Util.formatOneDecimalOptional(Util.convertDistanceUnitsFromTo(activeChallenge.getTotalDistance(),
					Constants.DISTANCE_UNITS_TYPE.METERS, type));
			// Individual challenges show only the per-person target; group ones show the group's
			// distance done against the target, both converted like the total.
			if (activeChallenge.isIndividual()) {
				tVMyGroupMilesChallengeName.setText(activeChallenge.getName() + "\n"
						+ getString(R.string.challenge_individual_challenge));
				tVMyGroupMilesChallengeDistance.setText(getString(R.string.g3_my_group_miles_challenge_individual, target, unit));
			} else {
				tVMyGroupMilesChallengeName.setText(activeChallenge.getName() + "\n"
						+ getString(R.string.challenge_group_challenge));
				String done = Util.formatOneDecimalOptional(Util.convertDistanceUnitsFromTo(
						activeChallenge.getGroupTotalDistance(), Constants.DISTANCE_UNITS_TYPE.METERS, type));
				tVMyGroupMilesChallengeDistance.setText(getString(R.string.g3_my_group_miles_challenge_group, done, target, unit));
			}

			ArrayList<UserChallengeData> challengeMembers = activeChallenge.getUsers();
			// The challenge's users get their own sort with UserChallengeDataSorter, apart from
			// the members sort, and the adapter receives isIndividual along with the rows.
			Collections.sort(challengeMembers, new UserChallengeDataSorter());
			MyGroupChallengeMembersAdapter adapter = new MyGroupChallengeMembersAdapter(getActivity());
			// The adapter is attached first and filled afterwards.
			lVMyGroupMilesMembers.setAdapter(adapter);
			adapter.updateData(challengeMembers, activeChallenge.isIndividual());
		} else {
			lLMyGroupMilesChallenge.setVisibility(View.GONE);
			// Only owners get the challenge list, so only they can start a challenge.
			if (allChallenges != null && allChallenges.has("data")) {
				bMyGroupMilesStartChallenge.setVisibility(View.VISIBLE);
			} else {
				bMyGroupMilesStartChallenge.setVisibility(View.GONE);
			}

			// Lists the members in the order sorted by setData.
			MyGroupMembersAdapter adapter = new MyGroupMembersAdapter(getActivity());
			lVMyGroupMilesMembers.setAdapter(adapter);
			adapter.updateData(members);
		}

		// The activity writes the unread count here as messages arrive.
		tVMyGroupMilesUnread.setText(((NavDrawerActivity) getActivity()).getUnreadMessages() + "");
		((NavDrawerActivity) getActivity()).setReferenceForFuture(new WeakReference<TextView>(tVMyGroupMilesUnread));
	}

	private void initListeners() {
		// The button is visible only when the owner has the challenge list, so allChallenges here
		// is the list the dialog offers; the dialog also gets the sorted members, the group id as
		// a string and the user's id.
		bMyGroupMilesStartChallenge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChallengeDialog cD = new ChallengeDialog(getActivity(), allChallenges,
						ChallengeDialog.CHALLENGE_DIALOG_TYPE.NEW_CHALLENGE, members, String.valueOf(group.getId()),
						user.getId(), group);
				cD.show();
			}
		});

		// goToChatRoom receives the total and label texts as currently shown and the member count,
		// so it relies on initViews having filled them.
		rLMyGroupMilesChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The room JID comes with the group info; a page whose info has none (the today
				// info may not carry the group) uses the room the activity joined from it.
				String room = xmppRoomConference;
				if (room == null) {
					room = ((NavDrawerActivity) getActivity()).getCurrentXMPPRoomConference();
				}
				// The joined room's listener is swapped for the one that also drives the chat screen.
				((NavDrawerActivity) getActivity()).setNewMUCListener();
				((NavDrawerActivity) getActivity()).goToChatRoom(tVMyGroupMilesTotal.getText().toString(),
						tVMyGroupMilesLabel.getText().toString(), members.size(), group, room);
			}
		});
	}

}
