/*
 * Requests a group's miles for the current day. It appends an optional group id and always appends
 * today's date to the URL from the resource. The JSON response is stored in resultMap under TAG.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;
import com.solrara.groundmiles.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandGetTodayGroupInfo extends BupaWSCommand {

    public CommandGetTodayGroupInfo(Context iContext) {
        super(iContext);
    }

    @Override
    public void setUrl(JSONObject jParams) throws JSONException {
        String URL = getContext().getString(R.string.api_url_groups_get_today_groups_miles,
                getContext().getString(R.string.base_url));

        // The id is added only when group_id is present, so a call without it sends just the day
        // value.
        if (jParams.has("group_id")) {
            URL += String.format("&group[id]=%s", jParams.getString("group_id"));
        }

        // The day always comes last. For group_id "12" the URL ends "&group[id]=12&group[day]="
        // followed by whatever DateUtils.getTodaysDate() returns.
        url = URL + String.format("&group[day]=%s", DateUtils.getTodaysDate()); 
        // The replacement runs on the finished URL, so spaces in the id or the date are encoded
        // too.
        url = url.replace(" ", "%20");
    }

    @Override
    protected void doParse(RestClient client) {
        super.doParse(client);
        String response = client.getResponse();
        JSONObject responseJson;
        try {
            responseJson = new JSONObject(response);
            // A body that fails to parse is only logged, leaving resultMap without a TAG entry.
            resultMap.put(TAG, responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "Exception on creating json response");
        }
    }
}
