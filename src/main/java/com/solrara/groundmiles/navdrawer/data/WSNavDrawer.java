package com.solrara.groundmiles.navdrawer.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation drawer call: the badges earned since they were last asked for.
 * Blocking calls for loader threads: every method catches all exceptions and returns null.
 */
public class WSNavDrawer {

	private Context context;

	public WSNavDrawer(Context context) {
		this.context = context;
	}

	public JSONObject getNewBadges(JSONObject jParams) {
		CommandGetNewBadges comm = new CommandGetNewBadges(context);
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
