/*
 * Builds a friends request whose URL comes from a resource and whose body lists friend ids as
 * repeated name-value pairs. The ids come from the friend list stored on the application. The JSON
 * reply is parsed into resultMap under TAG.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.support.v4.app.BaseApplication;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.data.BupaWSCommand;
import com.solrara.groundmiles.model.FBFriends;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandFbFriends extends BupaWSCommand {

	public CommandFbFriends(Context context) {
		super(context);
	}
	
	@Override
	public void setUrl(JSONObject jParams) throws JSONException {
		
		String URL = getContext().getString(R.string.api_url_groups_friends_fb, getContext().getString(R.string.base_url));
		// The ids travel in the parameter list, not in the URL.
		setParamList(getFriends());
				
		url = URL;
		url = url.replace(" ", "%20");
	}
	
	private ArrayList<NameValuePair> getFriends() {
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// getContext() is cast to BaseApplication, so the command must be built with the
		// application context; a missing list throws NullPointerException at the iterator below.
		ArrayList<FBFriends> friends = (ArrayList<FBFriends>) ((BaseApplication)getContext()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.FRIEND_LIST_WITHOUT_APP);
		
		Iterator<FBFriends> iterator = friends.iterator();
		while (iterator.hasNext()) {
	        FBFriends friend = iterator.next();
	        // Each friend adds its own pair with the same key: ids 11 and 42 give fb_ids[]=11 and
	        // fb_ids[]=42.
	        NameValuePair tempParam = new BasicNameValuePair("fb_ids[]", friend.getId());
	        parameters.add(tempParam);
	    }
		return parameters;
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
