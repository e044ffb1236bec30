package com.solrara.groundmiles.login.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account calls of the login screens: sign-up (with email, Facebook or anonymously), login and password reset.
 * Blocking calls for loader threads: every method catches all exceptions and returns null.
 */
public class WSLogin {

	private Context context;

	public WSLogin(Context context) {
		this.context = context;
	}

	public JSONObject createAnonymousUser(JSONObject jParams) {
		CommandCreateAnonymuosUser comm = new CommandCreateAnonymuosUser(context);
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

	public JSONObject createUser(JSONObject jParams) {
		CommandCreateUser comm = new CommandCreateUser(context);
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

	public JSONObject createUserFromFacebook(JSONObject jParams) {
		CommandCreateUserFromFacebook comm = new CommandCreateUserFromFacebook(context);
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

	public JSONObject forgotPassword(JSONObject jParams) {
		CommandLoginForgot comm = new CommandLoginForgot(context);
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

	public JSONObject loginWithAccount(JSONObject jParams) {
		CommandLoginWithAccount comm = new CommandLoginWithAccount(context);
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
