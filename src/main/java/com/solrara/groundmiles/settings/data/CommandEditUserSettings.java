/*
 * Builds the request URL for the user-settings edit call and parses its reply. setUrl fills the
 * api_url_settings_edit resource with base_url, appends user_id, then adds an &user[key]=value
 * pair for each optional key present in jParams. doParse turns the response body into a JSONObject
 * kept in resultMap under TAG.
 */
package com.solrara.groundmiles.settings.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;
import com.solrara.groundmiles.util.DateUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandEditUserSettings extends BupaWSCommand {

	public CommandEditUserSettings(Context ctx) {
		super(ctx);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = getContext().getString(R.string.api_url_settings_edit, getContext().getString(R.string.base_url));
		// user_id must be present; getString throws JSONException otherwise, which leaves setUrl
		// without setting url.
		URL = URL + String.format("&user[id]=%s", jParams.getString("user_id"));
		if (jParams.has("gender")) {
			URL = URL + String.format("&user[gender]=%s", jParams.getString("gender"));
		}
		if (jParams.has("year_of_birth")) {
			try {
				// Birth year is reparsed from userBirthdayFormat into standarDateFormat; if
				// parsing fails, the field is left out and the rest of the URL is still built.
				final String date = DateUtils.standarDateFormat.format(DateUtils.userBirthdayFormat.parse(jParams
						.getString("year_of_birth")));
				URL = URL + String.format("&user[year_of_birth]=%s", date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (jParams.has("height")) {
			URL = URL + String.format("&user[height]=%s", jParams.getString("height"));
		}
		if (jParams.has("weight")) {
			URL = URL + String.format("&user[weight]=%s", jParams.getString("weight"));
		}
		if (jParams.has("step_length")) {
			// Numeric values come out in string form, for example step_length 0.8 becomes
			// &user[step_length]=0.8.
			URL = URL + String.format("&user[step_length]=%s", jParams.getString("step_length"));
		}
		if (jParams.has("push_notifications")) {
			URL = URL + String.format("&user[push_notifications]=%s", jParams.getString("push_notifications"));
		}
		if (jParams.has("language")) {
			URL = URL + String.format("&user[language]=%s", jParams.getString("language"));
		}
		if (jParams.has("device_type")) {
			URL = URL + String.format("&user[device_type]=%s", jParams.getString("device_type"));
		}
		if (jParams.has("push_notifications")) {
			URL = URL + String.format("&user[push_notifications]=%s", jParams.getString("push_notifications"));
		}
		if (jParams.has("device_token")) {
			URL = URL + String.format("&user[device_token]=%s", jParams.getString("device_token"));
		}
		// Spaces become %20; the result is stored in the inherited url field.
		url = URL.replace(" ", "%20");
	}

	@Override
	protected void doParse(RestClient response) {
		super.doParse(response);
		String strResponse = response.getResponse();

		try {
			JSONObject mJson = new JSONObject(strResponse);
			// If the body is not valid JSON, nothing is stored under TAG and the error is only
			// logged.
			resultMap.put(TAG, mJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	}
}
