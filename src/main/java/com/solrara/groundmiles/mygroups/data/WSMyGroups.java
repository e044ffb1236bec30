/*
 * Runs the group web-service requests. Each method wraps a fresh command, bound to the stored
 * context, and hands it to the inherited execute along with the caller's JSON parameters. It then
 * returns the JSONObject that execute gives back. Nothing is kept between calls, so the methods
 * can be called in any order.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;

import com.base.webservices.WSFacade;

import org.json.JSONObject;

/**
 * Group calls: the user's groups, create, join and leave, members' miles, challenges and Facebook friends.
 */
public class WSMyGroups extends WSFacade {

	public WSMyGroups(Context context) {
		super(context);
	}

	public JSONObject getUserGroups(JSONObject jParams) {
		// execute's third argument is true for every read here and false for the create, join,
		// leave and invite-count writes.
		return execute(new CommandGetUserGroups(context), jParams, true);
	}

	public JSONObject createGroup(JSONObject jParams) {
		return execute(new CommandCreateGroup(context), jParams, false);
	}

	public JSONObject joinGroup(JSONObject jParams) {
		return execute(new CommandJoinGroup(context), jParams, false);
	}

	public JSONObject leaveGroup(JSONObject jParams) {
		return execute(new CommandLeaveGroup(context), jParams, false);
	}

	public JSONObject getFriends(JSONObject jParams) {
		return execute(new CommandFbFriends(context), jParams, true);
	}

	public JSONObject setFBFriendsInvitesCount(JSONObject jParams) {
		return execute(new CommandFbFriendsInvitesCount(context), jParams, false);
	}

	public JSONObject getTodayGroupInfo(JSONObject jParams) {
		return execute(new CommandGetTodayGroupInfo(context), jParams, true);
	}

	public JSONObject getTotalGroupInfo(JSONObject jParams) {
		return execute(new CommandGetTotalGroupInfo(context), jParams, true);
	}

	public JSONObject getAllChallenges() {
		// The full challenge list takes no parameters, so execute gets null.
		return execute(new CommandGetAllChallenges(context), null, true);
	}

	public JSONObject getGroupChallenges(JSONObject jParams) {
		return execute(new CommandGetActiveChallenges(context), jParams, true);
	}
}
