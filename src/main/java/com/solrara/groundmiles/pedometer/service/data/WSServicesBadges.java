package com.solrara.groundmiles.pedometer.service.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Badge uploads made by the service and the navigation drawer: park ranger and super user.
 * Blocking calls for loader threads: every method catches all exceptions and returns null.
 */
public class WSServicesBadges {

	private Context context;

	public WSServicesBadges(Context context) {
		this.context = context;
	}

	public JSONObject setParkRangerBadge(JSONObject jParams) {
		CommandParkRagerBadge comm = new CommandParkRagerBadge(context);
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

	public JSONObject setSuperUserBadge(JSONObject jParams) {
		CommandSuperUserBadge comm = new CommandSuperUserBadge(context);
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

	public JSONObject setSuperUserProBadge(JSONObject jParams) {
		CommandSuperUserProBadge comm = new CommandSuperUserProBadge(context);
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
