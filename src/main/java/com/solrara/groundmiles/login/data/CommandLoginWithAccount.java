/*
 * Builds the request URL for email and password login and parses its reply. `setUrl` adds
 * `user[email]` and `user[password]` to the formatted endpoint when they are present in `jParams`,
 * and stores the result in the inherited `url` field. `doParse` then reads the client's response
 * and stores it in `resultMap` under `TAG` as a `JSONObject`.
 */
package com.solrara.groundmiles.login.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandLoginWithAccount extends BupaWSCommand {

	public CommandLoginWithAccount(Context context) {
		super(context);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = getContext().getString(R.string.api_url_login_with_account, getContext().getString(R.string.base_url));
		if (jParams.has("email")) {
			// Each value is URI-encoded before it is appended, so '&', '=' or '#' inside a
			// password cannot split the query. A missing key simply leaves that pair out rather
			// than failing.
			URL += String.format("&user[email]=%s", Uri.encode(jParams.getString("email")));
		}
		if (jParams.has("password")) {
			URL += String.format("&user[password]=%s", Uri.encode(jParams.getString("password")));
		}
		url = URL.replace(" ", "%20");
	}

	@Override
	protected void doParse(RestClient client) {
		super.doParse(client);
		String response = client.getResponse();
		JSONObject responseJson;
		try {
			// Malformed JSON only gets logged, and no `TAG` entry is added, so callers must handle
			// its absence.
			responseJson = new JSONObject(response);
			resultMap.put(TAG, responseJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	}
}
