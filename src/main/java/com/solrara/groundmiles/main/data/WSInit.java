package com.solrara.groundmiles.main.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start-up calls: strings, the Samsung model check, push token and settings reports, and the company side bar.
 * Blocking calls for loader threads: every method catches all exceptions and returns null.
 */
public class WSInit {

	private Context context;

	public WSInit(Context context) {
		this.context = context;
	}

	public JSONObject updateStrings(JSONObject jParams) {
		CommandUpdateStrings comm = new CommandUpdateStrings(context);
		try {
			comm.setUrl(jParams);
			comm.execute();
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject validateModel(JSONObject jParams) {
		CommandVerifyModel comm = new CommandVerifyModel(context);
		try {
			comm.setUrl(jParams);
			comm.execute();
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject reportActiveUser(JSONObject jParams) {
		CommandUpdateGCM comm = new CommandUpdateGCM(context);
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

	public JSONObject updateUSer(JSONObject jParams) {
		com.solrara.groundmiles.settings.data.CommandEditUserSettings comm = new com.solrara.groundmiles.settings.data.CommandEditUserSettings(context);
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

	public JSONObject getSideBarInfo(JSONObject jParams) {
		CommandSideBar comm = new CommandSideBar(context);
		try {
			comm.setUrl(jParams);
			comm.execute();
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject getSideBarByCompany(JSONObject jParams) {
		CommandSideBarById comm = new CommandSideBarById(context);
		try {
			comm.setUrl(jParams);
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
