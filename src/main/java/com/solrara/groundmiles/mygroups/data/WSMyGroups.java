package com.solrara.groundmiles.mygroups.data;

import android.content.Context;

import com.base.webservices.WSCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group calls: the user's groups, create, join and leave, members' miles, challenges and Facebook friends.
 * Blocking calls for loader threads: every method returns the parsed answer, or null when building
 * the URL, the request or the parse fails.
 */
public class WSMyGroups {

	private Context context;

	public WSMyGroups(Context context) {
		this.context = context;
	}

	public JSONObject getUserGroups(JSONObject jParams) {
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
		return execute(new CommandGetAllChallenges(context), null, true);
	}

	public JSONObject getGroupChallenges(JSONObject jParams) {
		return execute(new CommandGetActiveChallenges(context), jParams, true);
	}

	/**
	 * Calls that change data on the server keep their answer out of the cache.
	 */
	private JSONObject execute(WSCommand comm, JSONObject jParams, boolean updateCache) {
		try {
			comm.setUrl(jParams);
			comm.setAutoUpdateCacheEnabled(updateCache);
			comm.execute();
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
