/*
 * Gathers everything a group screen needs in one background load. It fetches today's and total
 * group info; for owners it also fetches all challenges and names each one from string resources.
 * It then makes sure the shared XMPP connection is live and asks the NavDrawerActivity to join the
 * group's chat room. Finally it fetches the group's challenges and returns one JSON object with
 * all of these parts, or null when the total-info reply is not a success or a JSON or null error
 * occurs.
 */
package com.solrara.groundmiles.mygroups.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.Challenge;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.Util;
import com.solrara.groundmiles.util.XMPPConnectionUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsynctaskLoaderGetGroupInfo extends AsyncTaskLoader<JSONObject> {
	
	private static String TAG = AsynctaskLoaderGetGroupInfo.class.getSimpleName();
	
	private JSONObject data;
	/**
	 * Only when true is the full challenge list fetched and named.
	 */
	private boolean amIOwner;
	/**
	 * Cast to NavDrawerActivity to join the chat room, so it must be that activity.
	 */
	private Context activityContext;
	
	public AsynctaskLoaderGetGroupInfo(Context context, JSONObject data, Context activityContext, boolean amIOwner) {
		super(context);
		this.data = data;
		this.activityContext = activityContext;
		this.amIOwner = amIOwner;
		
	}
	
	
    @Override
    public JSONObject loadInBackground()
    {
    	Util.updateSideBar(getContext());
    	try
    	{
        	// Two separate requests; only the total-info reply decides whether a result is
        	// returned.
        	JSONObject wsTodayGroupInfo = new WSMyGroups(getContext()).getTodayGroupInfo(data);
        	JSONObject wsTotalGroupInfo = new WSMyGroups(getContext()).getTotalGroupInfo(data);
        	Log.i(TAG, "Get Group Info vbefore XMPP");
        	JSONObject wsAllChallenges = null;
        	        	
        	if (amIOwner) {
        		wsAllChallenges = new WSMyGroups(getContext()).getAllChallenges();
        		if (wsAllChallenges != null
        				&& wsAllChallenges.getInt("responseErrorCode") == 0) {
					// The two arrays pair by index: with ids {3, 7} and titles {"A", "B"},
					// challenge_id 7 gives position 1 and the name "B".
					String[] badgesName = getContext().getResources()
							.getStringArray(R.array.challenges_challenges_titles);
					int[] badgesIds = getContext().getResources().getIntArray(
							R.array.group_challenges_id);
					// Expects the challenges under the first element of the data array.
					JSONArray jsonArray = wsAllChallenges.getJSONArray("data")
							.getJSONObject(0).getJSONArray("challenges");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jBadge = jsonArray.getJSONObject(i);
						int id = jBadge.getInt("challenge_id");
						int position = -1;
						for (int j = 0; j < badgesIds.length; j++) {
							if (badgesIds[j] == id) {
								position = j;
								break;
							}
						}
						// Challenges whose id is not in the resource array get no challenge_name.
						if (position != -1) {
							jBadge.put("challenge_name", badgesName[position]);
							jsonArray.put(i, jBadge);
						}
					}
				}
			}
			
        	try
        	{
        		
    			// The chat step has its own try, so any failure here is logged and the challenge
    			// fetch below still runs.
    			XMPPConnection connection = ( (BupaGroundMilesApp)getContext().getApplicationContext() ).getConnection();
        		if (connection != null
        				&& wsTotalGroupInfo != null
        				&& wsTotalGroupInfo.getJSONObject("data").getJSONObject("group").has("xmpp_room_conference") 
        				&& wsTotalGroupInfo.getJSONObject("data").getJSONObject("group").getString("xmpp_room_conference") != null) {
        			
        			Log.i(TAG, "connection status: " + connection.isConnected());
        			
        			// A dead connection is replaced and stored on the application before the old
        			// room is left; either way, the room name and connection are then passed to
        			// joinChatGroup.
        			if (!connection.isConnected()) {
        				User user = (User) ((BupaGroundMilesApp) getContext()
        						.getApplicationContext())
        						.getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
        				Log.i(TAG, "Disconnecting actual connection");
        				connection.disconnect();
        				// A null stored user throws here; the inner catch swallows it and the join
        				// is skipped.
        				connection = XMPPConnectionUtils.makeConnection(getContext(), user.getXMPPUserName());
        				Log.i(TAG, "connection new status: " + connection.isConnected());
        				((BupaGroundMilesApp) getContext().getApplicationContext()).setConnection(connection);

        				try{
        					MultiUserChat mUV = ((BupaGroundMilesApp) getContext().getApplicationContext()).getMultiUserChat();
        					if (mUV != null) {
        						Log.i(TAG, "LEAVING MULTIUSERCHAT ROOM");
        						mUV.leave();
        					}
        				}
        				catch (Exception e) {
        					e.printStackTrace();
        				}
        			}
        			
        			((NavDrawerActivity) activityContext)
        					.joinChatGroup(wsTotalGroupInfo
        							.getJSONObject("data")
        							.getJSONObject("group")
        							.getString( "xmpp_room_conference" ), connection);
				} else {
					Log.e(TAG, "connection was null");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        	// The caller's group_id is sent under the key groupId.
        	JSONObject getGroupChallenges = new WSMyGroups(getContext()).getGroupChallenges(new JSONObject().put("groupId", data.getInt("group_id")));
        	
        	Challenge activeChallenge = new Challenge();
        	// Only a zero code yields a parsed active challenge; otherwise an empty Challenge is
        	// used.
        	if (getGroupChallenges.getInt("responseErrorCode") == 0) {
				activeChallenge = Challenge.parseJSON(getGroupChallenges.getJSONObject("data"));
			}
        	
        	JSONArray completedChallenges = new JSONArray();
        	
        	// Codes 0 and 6 both carry a completed list; any other code leaves the empty array.
        	if (getGroupChallenges.getInt("responseErrorCode") == 0
        			|| getGroupChallenges.getInt("responseErrorCode") == 6) {
				completedChallenges = getGroupChallenges.getJSONObject("data").getJSONArray("challenges completed");
			};
        	
        	// A null today-info or all-challenges value leaves that key out, since org.json's put
        	// with null removes the key.
        	return wsTotalGroupInfo.getInt("responseErrorCode") == 0?
        		new JSONObject().put("today", wsTodayGroupInfo).put("total", wsTotalGroupInfo).put("allChallenges", wsAllChallenges).put("activeChallenge", activeChallenge)
        			.put("completedChallenges", completedChallenges):
        		null;
		} catch (JSONException e) {
			// A JSON error or a null reply, such as a null challenges response, ends with a null
			// result.
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
        
        return null;
    }
    
    @Override
    protected void onStartLoading() {
    	super.onStartLoading();
    	forceLoad();
    }
}
