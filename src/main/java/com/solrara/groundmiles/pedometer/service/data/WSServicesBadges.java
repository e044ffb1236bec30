package com.solrara.groundmiles.pedometer.service.data;

import android.content.Context;

import com.base.webservices.WSCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Badge uploads made by the service and the navigation drawer: park ranger and super user.
 * Blocking calls for loader threads: every method returns the parsed answer, or null when building
 * the URL, the request or the parse fails.
 */
public class WSServicesBadges {

	private Context context;

	public WSServicesBadges(Context context) {
		this.context = context;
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
