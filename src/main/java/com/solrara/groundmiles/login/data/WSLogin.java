/*
 * Each account call runs a new command through WSFacade.execute with updateCache false and returns
 * the parsed answer, or null on failure. The caller builds jParams, and execute turns it into the
 * command's URL before the request is sent.
 */
package com.solrara.groundmiles.login.data;

import android.content.Context;

import com.base.webservices.WSFacade;

import org.json.JSONObject;

/**
 * Account calls of the login screens: sign-up (with email, Facebook or anonymously), login and password reset.
 */
public class WSLogin extends WSFacade {

	public WSLogin(Context context) {
		super(context);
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
}
