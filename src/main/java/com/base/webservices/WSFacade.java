/*
 * Each subclass method builds a new command, and execute runs it on the calling thread in a fixed
 * order: URL from the parameters, cache flag, request, then the result.
 */
package com.base.webservices;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the screens' web-service facades (WSLogin, WSMyGroups, ...): blocking calls for loader
 * threads, each returning the parsed answer, or null when building the URL, the request or the
 * parse fails.
 */
public abstract class WSFacade {

	protected Context context;

	protected WSFacade(Context context) {
		this.context = context;
	}

	/**
	 * Calls that change data on the server keep their answer out of the cache.
	 */
	protected JSONObject execute(WSCommand comm, JSONObject jParams, boolean updateCache) {
		try {
			comm.setUrl(jParams);
			comm.setAutoUpdateCacheEnabled(updateCache);
			comm.execute();
			// A result that is not a JSONObject throws ClassCastException, which is caught below,
			// so it also gives null.
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
