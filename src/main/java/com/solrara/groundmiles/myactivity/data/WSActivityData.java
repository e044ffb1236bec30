package com.solrara.groundmiles.myactivity.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity calls: uploads of the daily activity and the early bird badge, and the activity history.
 * Blocking calls for loader threads: every method catches all exceptions and returns null.
 */
public class WSActivityData {

	private Context context;

	public WSActivityData(Context context) {
		this.context = context;
	}

	public JSONObject getLastWeekActivityUserData(JSONObject jParams) {
		CommandGetUserLastWeekActivityData comm = new CommandGetUserLastWeekActivityData(context);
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

	public JSONObject getSpecificDayActivityUserData(JSONObject jParams) {
		CommandGetUserSpecificDayActivityData comm = new CommandGetUserSpecificDayActivityData(context);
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

	public JSONObject getWeeklyActivityUserData(JSONObject jParams) {
		CommandGetUserWeeklyActivityData comm = new CommandGetUserWeeklyActivityData(context);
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

	public JSONObject sendActivityUserData(JSONObject jParams) {
		CommandSendActivityData comm = new CommandSendActivityData(context);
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

	public JSONObject getGlobalTotals(JSONObject jParams) {
		CommandGlobalTotals comm = new CommandGlobalTotals(context);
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

	public JSONObject sendEarlyBirdBadge(JSONObject jParams) {
		CommandBadgeEarlyBird comm = new CommandBadgeEarlyBird(context);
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
}
