/*
 * Builds the create-group request URL from the base URL and optional user id and group name, and
 * parses the JSON reply into resultMap under TAG. It relies on BupaWSCommand to run the request
 * and call doParse.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandCreateGroup extends BupaWSCommand {

	public CommandCreateGroup(Context context) {
		super(context);
	}
	
	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		
		// The base URL is inserted into the create-group string resource as its format argument.
		String URL = getContext().getString(R.string.api_url_groups_create_group, getContext().getString(R.string.base_url));
		
		// Each key is appended only when present. userId 12 and groupName "Run Club" give
		// "&group[user_id]=12&group[name]=Run%20Club".
		if (jParams.has("userId")) {
			// The user id is appended as given, without encoding.
			URL += String.format("&group[user_id]=%s", jParams.getString("userId"));
		}
		if (jParams.has("groupName")) {
			URL += String.format("&group[name]=%s", Uri.encode(jParams.getString("groupName")));
		}
		
		url = URL;
		// Any remaining spaces are encoded, so "Run Club" becomes "Run%20Club".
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
