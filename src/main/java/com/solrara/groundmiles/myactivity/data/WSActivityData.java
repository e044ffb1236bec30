/*
 * Wraps the activity commands in WSFacade.execute, one new command per call. The reads (last week,
 * one day, weekly and global totals) pass updateCache true. The two uploads, the activity data and
 * the early bird badge, pass false so their answers stay out of the cache.
 */
package com.solrara.groundmiles.myactivity.data;

import android.content.Context;

import com.base.webservices.WSFacade;

import org.json.JSONObject;

/**
 * Activity calls: uploads of the daily activity and the early bird badge, and the activity history.
 */
public class WSActivityData extends WSFacade {

	public WSActivityData(Context context) {
		super(context);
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
}
