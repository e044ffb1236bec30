/*
 * Fetches the super user badge for the active user and today's date, building the URL from the
 * context that BupaWSCommand provides. The parsed reply is stored in resultMap under TAG; if the
 * body is not valid JSON, the error is only logged and no entry is added.
 */
package com.solrara.groundmiles.pedometer.service.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandSuperUserBadge extends BupaWSCommand {

	public CommandSuperUserBadge(Context context) {
		super(context);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = getContext().getString(R.string.api_url_super_user_badge,
				getContext().getString(R.string.base_url));

		URL += String.format("&badge[users_id]=%s", User.getActiveUser(this.getContext())
				.getId());

		this.url = URL += String.format("&badge[day]=%s",
				DateUtils.getTodaysDate());

		this.url = this.url.replace(" ", "%20");

	}

	@Override
	protected void doParse(RestClient client) {
		// The parent's parsing runs before this one, so the JSON put under TAG below is written
		// after anything it does.
		super.doParse(client);
		final String response = client.getResponse();

		try {
			JSONObject responseJson = new JSONObject(response);
			this.resultMap.put(TAG, responseJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Exception on creating json response");
		}
	}
}
