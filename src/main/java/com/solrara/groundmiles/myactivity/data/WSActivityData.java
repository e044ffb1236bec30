package com.solrara.groundmiles.myactivity.data;

import android.content.Context;

import com.base.webservices.WSCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity calls: uploads of the daily activity and the early bird badge, and the activity history.
 * Blocking calls for loader threads: every method returns the parsed answer, or null when building
 * the URL, the request or the parse fails.
 */
public class WSActivityData {

	private Context context;

	public WSActivityData(Context context) {
		this.context = context;
	}

	public JSONObject getLastWeekActivityUserData(JSONObject jParams) {
		return execute(new CommandGetUserLastWeekActivityData(context), jParams, true);
	}

	public JSONObject getSpecificDayActivityUserData(JSONObject jParams) {
		return execute(new CommandGetUserSpecificDayActivityData(context), jParams, true);
	}

	public JSONObject getWeeklyActivityUserData(JSONObject jParams) {
		return execute(new CommandGetUserWeeklyActivityData(context), jParams, true);
	}

	public JSONObject sendActivityUserData(JSONObject jParams) {
		return execute(new CommandSendActivityData(context), jParams, false);
	}

	public JSONObject getGlobalTotals(JSONObject jParams) {
		return execute(new CommandGlobalTotals(context), jParams, true);
	}

	public JSONObject sendEarlyBirdBadge(JSONObject jParams) {
		return execute(new CommandBadgeEarlyBird(context), jParams, false);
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
