/*
 * Wraps the start-up commands in WSFacade.execute, one new command per call. The strings, model
 * check and side-bar reads pass updateCache true; the push token report and the user settings
 * update pass false.
 */
package com.solrara.groundmiles.main.data;

import android.content.Context;

import com.base.webservices.WSFacade;

import org.json.JSONObject;

/**
 * Start-up calls: strings, the Samsung model check, push token and settings reports, and the company side bar.
 */
public class WSInit extends WSFacade {

	public WSInit(Context context) {
		super(context);
	}

	public JSONObject updateStrings(JSONObject jParams) {
		return execute(new CommandUpdateStrings(context), jParams, true);
	}

	public JSONObject validateModel(JSONObject jParams) {
		return execute(new CommandVerifyModel(context), jParams, true);
	}

	public JSONObject reportActiveUser(JSONObject jParams) {
		// Runs CommandUpdateGCM despite the method's name.
		return execute(new CommandUpdateGCM(context), jParams, false);
	}

	public JSONObject updateUSer(JSONObject jParams) {
		// Reuses the settings screen's command class.
		return execute(new com.solrara.groundmiles.settings.data.CommandEditUserSettings(context), jParams, false);
	}

	public JSONObject getSideBarInfo(JSONObject jParams) {
		return execute(new CommandSideBar(context), jParams, true);
	}

	public JSONObject getSideBarByCompany(JSONObject jParams) {
		return execute(new CommandSideBarById(context), jParams, true);
	}
}
