/*
 * Wraps the new-badges request in a fresh command and runs it through the inherited execute with
 * the caller's parameters, passing false as the third argument.
 */
package com.solrara.groundmiles.navdrawer.data;

import android.content.Context;

import com.base.webservices.WSFacade;

import org.json.JSONObject;

/**
 * Navigation drawer call: the badges earned since they were last asked for.
 */
public class WSNavDrawer extends WSFacade {

	public WSNavDrawer(Context context) {
		super(context);
	}

	public JSONObject getNewBadges(JSONObject jParams) {
		return execute(new CommandGetNewBadges(context), jParams, false);
	}
}
