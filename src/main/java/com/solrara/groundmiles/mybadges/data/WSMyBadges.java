/*
 * Runs each badge command through WSFacade.execute with a new command per call, returning the
 * parsed answer or null. The three reads pass updateCache true, and setUserCompetition, which
 * registers the user, passes false.
 */
package com.solrara.groundmiles.mybadges.data;

import android.content.Context;

import com.base.webservices.WSFacade;

import org.json.JSONObject;

/**
 * Badge calls: the badge counts, milestones, nearby parks and the global challenge registration.
 */
public class WSMyBadges extends WSFacade {

	public WSMyBadges(Context context) {
		super(context);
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
}
