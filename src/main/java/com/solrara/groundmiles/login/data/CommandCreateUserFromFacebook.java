/*
 * Builds the create-user URL for a social-login sign-up and parses the reply. It uses the same
 * create-user endpoint template as plain sign-up. It adds fb_id, gender and year_of_birth to the
 * usual fields, each as an &user[key]=value pair only when present in jParams. doParse stores the
 * parsed JSON reply in the inherited result map under TAG.
 */
package com.solrara.groundmiles.login.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;
import com.solrara.groundmiles.util.DateUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandCreateUserFromFacebook extends BupaWSCommand{

	public CommandCreateUserFromFacebook(Context context) {
		super(context);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = getContext().getString(R.string.api_url_create_user, 
				getContext().getString(R.string.base_url));
		
		
		if (jParams.has("fb_id")){
			// fb_id is appended as given, without Uri.encode.
			URL += String.format("&user[fb_id]=%s", jParams.getString("fb_id"));
		}
		
		if (jParams.has("email")){
			URL += String.format("&user[email]=%s", Uri.encode(jParams.getString("email")));
		}
		
		if (jParams.has("password")){
			URL += String.format("&user[password]=%s", Uri.encode(jParams.getString("password")));
		}
		
		if (jParams.has("first_name")){
			URL += String.format("&user[first_name]=%s", Uri.encode(jParams.getString("first_name")));
		}
		
		if (jParams.has("last_name")){
			URL += String.format("&user[last_name]=%s", Uri.encode(jParams.getString("last_name")));
		}
		
		if (jParams.has("gender")){
			// Only the exact string male maps to M; any other value, including Male or an empty
			// string, is sent as F.
			if (jParams.getString("gender").equals("male")){
				URL += String.format("&user[gender]=%s", "M");
			} else {
				URL += String.format("&user[gender]=%s", "F");
			}
		}
		
		if (jParams.has("year_of_birth")){
			try {
				// The value is parsed with DateUtils.facebookDateFormat and rewritten with
				// standarDateFormat; if parsing fails, the field is left out and the rest of the
				// URL is still built.
				String date = DateUtils.standarDateFormat.format(DateUtils.facebookDateFormat.parse(jParams.getString("year_of_birth")));
				URL += String.format("&user[year_of_birth]=%s", date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
		
		if (jParams.has("latitude")){
			URL += String.format("&user[latitude]=%s", jParams.getString("latitude"));
		}
		
		if (jParams.has("longitude")){
			URL += String.format("&user[longitude]=%s", jParams.getString("longitude"));
		}
		
		if (jParams.has("push_notifications")){
			URL += String.format("&user[push_notifications]=%s", jParams.getString("push_notifications"));
		}
		
		if (jParams.has("device_token")){
			URL += String.format("&user[device_token]=%s", jParams.getString("device_token"));
		}
		
		if (jParams.has("device_type")){
			URL += String.format("&user[device_type]=%s", jParams.getString("device_type"));
		}
		
		
		if (jParams.has("language")){
			URL += String.format("&user[language]=%s", jParams.getString("language"));
		}
		
		
		
		// Spaces left anywhere, such as in an unencoded value, become %20.
		this.url = URL.replace(" ", "%20");
		
	}
	
	@Override
	protected void doParse(RestClient client) {
		super.doParse(client);
		
		JSONObject responseJson;
		String response = client.getResponse();
		
		// If the reply is not JSON, nothing is stored under TAG.
		try {
			responseJson = new JSONObject(response);
			resultMap.put(TAG, responseJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	}
}
