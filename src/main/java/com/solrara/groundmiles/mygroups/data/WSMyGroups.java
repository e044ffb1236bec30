package com.solrara.groundmiles.mygroups.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group calls: the user's groups, create, join and leave, members' miles, challenges and Facebook friends.
 * Blocking calls for loader threads: every method catches all exceptions and returns null.
 */
public class WSMyGroups {

	private Context context;

	public WSMyGroups(Context context) {
		this.context = context;
	}

	public JSONObject getUserGroups(JSONObject jParams) {
		CommandGetUserGroups comm = new CommandGetUserGroups(context);
		try {
			comm.setUrl(jParams);
			comm.execute();
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject createGroup(JSONObject jParams) {
		CommandCreateGroup comm = new CommandCreateGroup(context);
		try {
			comm.setUrl(jParams);
			comm.setAutoUpdateCacheEnabled(false);
			comm.execute();
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject joinGroup(JSONObject jParams) {
		CommandJoinGroup comm = new CommandJoinGroup(context);
		try {
			comm.setUrl(jParams);
			comm.setAutoUpdateCacheEnabled(false);
			comm.execute();
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject leaveGroup(JSONObject jParams) {
		CommandLeaveGroup comm = new CommandLeaveGroup(context);
		try {
			comm.setUrl(jParams);
			comm.setAutoUpdateCacheEnabled(false);
			comm.execute();
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject getFriends(JSONObject jParams) {
		CommandFbFriends comm = new CommandFbFriends(context);
		try {
			comm.setUrl(jParams);
			comm.execute();
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject setFBFriendsInvitesCount(JSONObject jParams) {
		CommandFbFriendsInvitesCount comm = new CommandFbFriendsInvitesCount(context);
		try {
			comm.setUrl(jParams);
			comm.setAutoUpdateCacheEnabled(false);
			comm.execute();
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject getTodayGroupInfo(JSONObject jParams) {
		CommandGetTodayGroupInfo comm = new CommandGetTodayGroupInfo(context);
		try {
			comm.setUrl(jParams);
			comm.execute();
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject getTotalGroupInfo(JSONObject jParams) {
		CommandGetTotalGroupInfo comm = new CommandGetTotalGroupInfo(context);
		try {
			comm.setUrl(jParams);
			comm.execute();
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject getAllChallenges() {
		CommandGetAllChallenges comm = new CommandGetAllChallenges(context);
		try {
			comm.setUrl(null);
			comm.execute();
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject getGroupChallenges(JSONObject jParams) {
		CommandGetActiveChallenges comm = new CommandGetActiveChallenges(context);
		try {
			comm.setUrl(jParams);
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
