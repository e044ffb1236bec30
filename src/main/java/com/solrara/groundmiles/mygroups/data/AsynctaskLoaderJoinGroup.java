/*
 * Joins a group through WSMyGroups and enriches the reply with the group's completed challenges,
 * then refreshes the sidebar and sets the corporate-card tutorial flag. The join reply is returned
 * even when the enrichment fails.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.SideBarInfo;
import com.solrara.groundmiles.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsynctaskLoaderJoinGroup extends AsyncTaskLoader<JSONObject> {
	
	private JSONObject data;
	
	public AsynctaskLoaderJoinGroup(Context context, JSONObject data) {
		super(context);
		this.data = data;
	}
	
    @Override
    public JSONObject loadInBackground()
    {
    	JSONObject loadInBackground = new WSMyGroups(getContext()).joinGroup(this.data);
    	JSONArray array = new JSONArray();
		try {
			JSONObject jParams = new JSONObject();
	    	// The group id comes from the join reply; a null reply or missing key is caught below
	    	// and the reply is returned as is.
	    	jParams.put("groupId", loadInBackground.getJSONObject("data").getJSONObject("group").getInt("id"));
	    	JSONObject getGroupChallenges = new WSMyGroups(getContext()).getGroupChallenges(jParams);
	    	
	    	// The completed list is copied into the join reply under the same key, and only when
	    	// both levels are present.
	    	if (getGroupChallenges.has("data")) {
				JSONObject responseData = getGroupChallenges.getJSONObject("data");
				if (responseData.has("challenges completed")) {
					array = responseData.getJSONArray("challenges completed");
					loadInBackground.put("challenges completed", array);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// The sidebar is refreshed first so the stored sidebar info read next is current.
		Util.updateSideBar(getContext());
		SideBarInfo sBI = (SideBarInfo)( (BupaGroundMilesApp)getContext().getApplicationContext() ).getSerializableParameter( BupaGroundMilesApp.PARAMETERS.SIDE_BAR_INFO );
		// Missing info or a company id of -1 sets the flag to false; otherwise
		// Util.checkIfSideBarIsActive decides it.
		if( sBI != null && sBI.getCompanyId() != -1 )
		{
			( (BupaGroundMilesApp)getContext().getApplicationContext() ).setParameter( BupaGroundMilesApp.PARAMETERS.BOOL_CORPORATIVE_CARD_TUTORIAL_SHOW, Util.checkIfSideBarIsActive(getContext(), sBI.getCompanyId() ) );
			
		}
		else
		{
			( (BupaGroundMilesApp)getContext().getApplicationContext() ).setParameter( BupaGroundMilesApp.PARAMETERS.BOOL_CORPORATIVE_CARD_TUTORIAL_SHOW, false );
		}
		return loadInBackground;
    }
    
    @Override
    protected void onStartLoading() {
    	super.onStartLoading();
    	forceLoad();
    }
}
