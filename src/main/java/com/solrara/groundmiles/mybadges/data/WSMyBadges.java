package com.solrara.groundmiles.mybadges.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Badge calls: the badge counts, milestones, nearby parks and the global challenge registration.
 * Blocking calls for loader threads: every method catches all exceptions and returns null.
 */
public class WSMyBadges {

	private Context context;

	public WSMyBadges(Context context) {
		this.context = context;
	}

	public JSONObject getBadges(JSONObject jParams) {
		CommandGetBadges comm = new CommandGetBadges(context);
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

	public JSONObject getMilestones(JSONObject jParams) {
		CommandGetMilestones comm = new CommandGetMilestones(context);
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

	public JSONObject getFoursquareParks(JSONObject jParams) {
		CommandGetFoursquareParks comm = new CommandGetFoursquareParks(context);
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

	public JSONObject setUserCompetition(JSONObject jParams) {
		CommandBadgeCompetitionUser comm = new CommandBadgeCompetitionUser(context);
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
