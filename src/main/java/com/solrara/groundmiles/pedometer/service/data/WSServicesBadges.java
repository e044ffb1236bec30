/*
 * Wraps each badge upload in a fresh command bound to the context and runs it through the
 * inherited execute with the caller's parameters. The third argument is always false, and nothing
 * is kept between calls.
 */
package com.solrara.groundmiles.pedometer.service.data;

import android.content.Context;

import com.base.webservices.WSFacade;

import org.json.JSONObject;

/**
 * Badge uploads made by the service and the navigation drawer: park ranger and super user.
 */
public class WSServicesBadges extends WSFacade {

	public WSServicesBadges(Context context) {
		super(context);
	}

	public JSONObject setParkRangerBadge(JSONObject jParams) {
		return execute(new CommandParkRagerBadge(context), jParams, false);
	}

	public JSONObject setSuperUserBadge(JSONObject jParams) {
		return execute(new CommandSuperUserBadge(context), jParams, false);
	}

	public JSONObject setSuperUserProBadge(JSONObject jParams) {
		return execute(new CommandSuperUserProBadge(context), jParams, false);
	}
}
