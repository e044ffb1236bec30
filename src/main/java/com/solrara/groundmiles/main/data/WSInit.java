package com.solrara.groundmiles.main.data;

import android.content.Context;

import com.base.webservices.WSCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start-up calls: strings, the Samsung model check, push token and settings reports, and the company side bar.
 * Blocking calls for loader threads: every method returns the parsed answer, or null when building
 * the URL, the request or the parse fails.
 */
public class WSInit {

	private Context context;

	public WSInit(Context context) {
		this.context = context;
	}

	public JSONObject updateStrings(JSONObject jParams) {
		return execute(new CommandUpdateStrings(context), jParams, true);
	}

	public JSONObject validateModel(JSONObject jParams) {
		return execute(new CommandVerifyModel(context), jParams, true);
	}

	public JSONObject reportActiveUser(JSONObject jParams) {
		return execute(new CommandUpdateGCM(context), jParams, false);
	}

	public JSONObject updateUSer(JSONObject jParams) {
		return execute(new com.solrara.groundmiles.settings.data.CommandEditUserSettings(context), jParams, false);
	}

	public JSONObject getSideBarInfo(JSONObject jParams) {
		return execute(new CommandSideBar(context), jParams, true);
	}

	public JSONObject getSideBarByCompany(JSONObject jParams) {
		return execute(new CommandSideBarById(context), jParams, true);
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
