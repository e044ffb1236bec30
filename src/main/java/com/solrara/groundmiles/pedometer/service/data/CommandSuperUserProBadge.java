/*
 * Follows the same flow as the super user badge command, but against the pro badge endpoint:
 * setUrl adds users_id and day to the endpoint URL, and doParse stores the JSON reply in resultMap
 * under TAG.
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

public class CommandSuperUserProBadge extends BupaWSCommand {

	public CommandSuperUserProBadge(Context context) {
		super(context);
	}

	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		String URL = getContext().getString(
				R.string.api_url_super_user_pro_badge,
				getContext().getString(R.string.base_url));

		URL += String.format("&badge[users_id]=%s", User.getActiveUser(this.getContext())
				.getId());

		this.url = URL += String.format("&badge[day]=%s",
				DateUtils.getTodaysDate());

		// Only spaces are percent-encoded here; any space in the date text becomes %20, while
		// other characters are left as they are.
		this.url = this.url.replace(" ", "%20");
	}

	@Override
	protected void doParse(RestClient client) {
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
