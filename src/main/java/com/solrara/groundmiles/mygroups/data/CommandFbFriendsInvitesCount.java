/*
 * Builds a badge request that records one invite for today, optionally for a given user, and
 * parses the JSON reply into resultMap under TAG.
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

public class CommandFbFriendsInvitesCount extends BupaWSCommand {

	public CommandFbFriendsInvitesCount(Context context) {
		super(context);
	}
	
	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		
		String URL = getContext().getString(R.string.api_url_groups_friends_invites_count, getContext().getString(R.string.base_url));
				
		if (jParams.has("user_id")) {
			// With user_id 5 this adds "&badge[users_id]=5"; without the key, no user parameter is
			// sent.
			URL += String.format("&badge[users_id]=%s", jParams.getString("user_id"));
		}
		
		// The day always comes from DateUtils, never from the caller.
		URL += String.format("&badge[day]=%s", DateUtils.getTodaysDate());
		
		// The invite count is always 1 per request.
		URL += String.format("&badge[invites]=%d", 1);
		
		url = URL;
		url = url.replace(" ", "%20");
	}
	
	@Override
    protected void doParse( RestClient client )
    {
        super.doParse( client );
        String response = client.getResponse();
        try
        {
            JSONObject responseJson = new JSONObject( response );
            // Invalid JSON is only logged, so nothing is stored under TAG.
            resultMap.put( TAG, responseJson );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Log.d( TAG, "Exception on creating json response" );
        }
    }
}
