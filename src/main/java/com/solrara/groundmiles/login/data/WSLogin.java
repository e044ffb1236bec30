package com.solrara.groundmiles.login.data;

import android.content.Context;

import com.base.webservices.WSCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account calls of the login screens: sign-up (with email, Facebook or anonymously), login and password reset.
 * Blocking calls for loader threads: every method returns the parsed answer, or null when building
 * the URL, the request or the parse fails.
 */
public class WSLogin {

	private Context context;

	public WSLogin(Context context) {
		this.context = context;
	}

	public JSONObject createAnonymousUser(JSONObject jParams) {
		return execute(new CommandCreateAnonymuosUser(context), jParams, false);
	}

	public JSONObject createUser(JSONObject jParams) {
		return execute(new CommandCreateUser(context), jParams, false);
	}

	public JSONObject createUserFromFacebook(JSONObject jParams) {
		return execute(new CommandCreateUserFromFacebook(context), jParams, false);
	}

	public JSONObject forgotPassword(JSONObject jParams) {
		return execute(new CommandLoginForgot(context), jParams, false);
	}

	public JSONObject loginWithAccount(JSONObject jParams) {
		return execute(new CommandLoginWithAccount(context), jParams, false);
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
