/*
 * Wraps the settings upload in a fresh command and runs it through the inherited execute with the
 * caller's parameters, passing false as the third argument.
 */
package com.solrara.groundmiles.settings.data;

import android.content.Context;

import com.base.webservices.WSFacade;

import org.json.JSONObject;

/**
 * Settings call: sends the edited user settings.
 */
public class WSSettings extends WSFacade {

	public WSSettings(Context context) {
		super(context);
	}

	public JSONObject editSettings(JSONObject jParams) {
		return execute(new CommandEditUserSettings(context), jParams, false);
	}
}
