package com.solrara.groundmiles.mybadges.data;

import android.content.Context;

import com.base.webservices.WSCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Badge calls: the badge counts, milestones, nearby parks and the global challenge registration.
 * Blocking calls for loader threads: every method returns the parsed answer, or null when building
 * the URL, the request or the parse fails.
 */
public class WSMyBadges {

	private Context context;

	public WSMyBadges(Context context) {
		this.context = context;
	}

	public JSONObject getBadges(JSONObject jParams) {
		return execute(new CommandGetBadges(context), jParams, true);
	}

	public JSONObject getMilestones(JSONObject jParams) {
		return execute(new CommandGetMilestones(context), jParams, true);
	}

	public JSONObject getFoursquareParks(JSONObject jParams) {
		return execute(new CommandGetFoursquareParks(context), jParams, true);
	}

	public JSONObject setUserCompetition(JSONObject jParams) {
		return execute(new CommandBadgeCompetitionUser(context), jParams, false);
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
