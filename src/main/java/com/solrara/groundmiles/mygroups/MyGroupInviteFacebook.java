/*
 * Lets the user pick a Facebook friend and post a feed story carrying the group invite code to
 * that friend. On creation it shows a loading dialog and opens or reuses a Facebook session. Once
 * the session is open with every required read permission, it fetches the friends, sorts them,
 * stores them on the host activity and restarts the REQUEST_FRIENDS_WITH_APP loader. That loader's
 * response splits the friends into those already known to the app and the rest; both lists are
 * stored back on the activity and shown through a new adapter. A successful post shows a toast and
 * restarts the invitation-count loader.
 */
package com.solrara.groundmiles.mygroups;

import android.os.Bundle;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.FBFriends;
import com.solrara.groundmiles.mygroups.data.AsynctaskLoaderFBFriends;
import com.solrara.groundmiles.mygroups.data.AsynctaskLoaderFBFriendsCount;
import com.solrara.groundmiles.mygroups.utils.FBFriendSorter;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.MessageDialog;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.SessionTracker;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both loaders deliver JSON to the same onLoadFinished, which tells them apart only by loader id.
 */
public class MyGroupInviteFacebook extends SherlockFragment implements LoaderManager.LoaderCallbacks<JSONObject> {
	
	/**
	 * Each id selects the loader type in onCreateLoader and the result branch in onLoadFinished.
	 */
	private final static int REQUEST_FRIENDS_WITH_APP = 0;
	private final static int REQUEST_FRIENDS_INVITATION_COUNT = 1;
	
	private ListView lVMyGroupMilesFB;
	private Button bGRMyGroupMilesFBInvite;
	
	/**
	 * Stays null until the first usable friends response, and the invite button's behaviour
	 * depends on that.
	 */
	private MyGroupInviteFBAdapter mAdapter; 
	/**
	 * Read from the fragment arguments under "invite_code" and placed into the feed caption by
	 * postOnFriendWall.
	 */
	private String inviteCode;

	
	
	
	/**
	 * The tracker is given an empty callback and is used only to look up the current session. A
	 * missing or closed session is replaced by a new one built with the app id from resources and
	 * made the active session. An unopened session is opened for read with the required
	 * permissions; an open one goes through openActiveSession. Either way the status callback
	 * forwards to onSessionStateChange, which does the actual friend request.
	 */
	private void getFacebookFriends() {
		SessionTracker mSessionTracker = new SessionTracker(getActivity(), new Session.StatusCallback() {
			
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				
			}
		}, null, false);
		String applicationId = getActivity().getString(R.string.facebook_app_key);

		Session mCurrentSession = mSessionTracker.getSession();
		Session.StatusCallback statusCallBack = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				onSessionStateChange(session, state, exception);
				
			}
		};
		
		if (mCurrentSession == null || mCurrentSession.getState().isClosed()) {
			mSessionTracker.setSession(null);
			Session session = new Session.Builder(getActivity())
					.setApplicationId(applicationId).build();
			Session.setActiveSession(session);
			mCurrentSession = session;
		}
		
		
		if (!mCurrentSession.isOpened()) {
			// Ask for user data and start the callback if they have no
			// session token cached on the phone.
			
			Session.OpenRequest openRequest = new Session.OpenRequest(getActivity());
			

			
			if (openRequest != null) {
				openRequest.setPermissions(Constants.FACEBOOK_READ_PERMISSIONS);
				openRequest.setCallback(statusCallBack);
				mCurrentSession.openForRead(openRequest);
			
			}
		} else {
			// Check to see if they are still valid (they should be really)
			Session.openActiveSession(getActivity(), true,
					statusCallBack);
		}
	}

	
	/**
	 * Only an opened session leads to a friend request. When a required permission is missing, it
	 * requests the permissions and fetches nothing; the resulting state change calls this method
	 * again. A closed state with the fragment still attached only dismisses the loading dialog.
	 */
	private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
		
		Log.e("SESSION", "is openened: " + session.isOpened());
		 if (session != null && session.isOpened()) {
			// Get the user's data.
			 
			 List<String> permissions = session.getPermissions();
			 
			 for (String mPermission: permissions)
			 {
				 Log.e("PERMISSIONS FROM FB APP", mPermission);
			 }
			 
			 // Every permission in FACEBOOK_READ_PERMISSIONS must appear in the granted list, not
			 // just some of them.
			 Boolean mIsSubSet = isSubsetOf(Constants.FACEBOOK_READ_PERMISSIONS, permissions); 
			 if (!mIsSubSet) {
				// Some permissions are missing: request them
				Log.e("SESSION", "Different permission");
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest( getActivity(), Constants.FACEBOOK_READ_PERMISSIONS);
				
				session.requestNewReadPermissions(newPermissionsRequest);
				
				Log.e("FINISHING", "REQUESRT MUST BE RESTARTED ON SESSION CHANGED");
				
			} else {
				Log.e("SESSION", "is subset no need");
				Request request = Request.newMyFriendsRequest(session, 
					new Request.GraphUserListCallback() {
						@Override
						public void onCompleted(List<GraphUser> users, Response response) {
							// The request completes asynchronously, so the fragment may have been
							// detached by then; without an activity there is nothing to update.
							if (getActivity() == null) {
								return;
							}
							
							ArrayList<FBFriends> fbFriendsList = new ArrayList<FBFriends>();
							// The sorter decides the display order; any two friends it compares as
							// equal are kept only once by the TreeSet.
							TreeSet<FBFriends> facebookFriendsSorted = new TreeSet<FBFriends>(new FBFriendSorter());
							
							if (users != null) {
								for (GraphUser user: users) {
									FBFriends mFriend = new FBFriends();
									mFriend.setName(user.getName());
									mFriend.setId(user.getId());
									
									facebookFriendsSorted.add(mFriend);
								}
							}
							
							// Copied into an ArrayList because onLoadFinished later reads the
							// stored parameter back as an ArrayList.
							Iterator<FBFriends> mSortedFriendsIterator= facebookFriendsSorted.iterator();
							while(mSortedFriendsIterator.hasNext()) {
								fbFriendsList.add(mSortedFriendsIterator.next());
							}
							
							// At this point the "without app" parameter holds every friend;
							// onLoadFinished narrows it once the server answers.
							Log.d("Friends size", "XXX: " + fbFriendsList.size());
							((BaseActivity)getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.FRIEND_LIST_WITHOUT_APP, fbFriendsList);

							Bundle mBundle = new Bundle();
							mBundle.putSerializable("friends", fbFriendsList);
							
							// onCreateLoader does not read this bundle, so the friend list reaches
							// onLoadFinished only through the activity parameter set above.
							getLoaderManager().restartLoader(REQUEST_FRIENDS_WITH_APP, mBundle, MyGroupInviteFacebook.this);
						}
					}	
				);

				Request.executeBatchAsync(request);
			}
		} else if (session != null && session.isOpened()) {
			
			Request request = Request.newStatusUpdateRequest(
					Session.getActiveSession(), "holaa", new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							shareCompletedToast();
						}
					});
			request.executeAsync();
		} else if (state != null && state.isClosed() && getActivity() != null) {
			((NavDrawerActivity)getActivity()).dismissLoadingDialog();
		}
	}
	
	/**
	 * An empty subset yields true. Example: required [a, b] and granted [a] returns false at b.
	 */
	private static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}



	

	/**
	 * Facebook work starts before any view exists, and its results arrive later through callbacks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVars();		
	}

	private void initVars() {
		
		((NavDrawerActivity)getActivity()).showLoadingDialog();
		getFacebookFriends();
		inviteCode = getArguments().getString("invite_code");
		
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_group_invite_facebook_fragment, container, false);
		initViews(v);
		initListeners();
		
		return v;
	}

	private void initListeners() {
		bGRMyGroupMilesFBInvite.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A checked index above -1 posts to that friend. With an adapter but no selection
				// the click does nothing; without an adapter it leaves the screen.
				if(mAdapter!=null && mAdapter.getCheckedOne()>-1){
					postOnFriendWall(mAdapter.getFBFriendID());
				}else if(mAdapter==null){
					getActivity().onBackPressed();
				}
				
			}
			
		});
	}

	private void initViews(View v) {
		lVMyGroupMilesFB = (ListView) v.findViewById(R.id.lVMyGroupMilesFB);
		bGRMyGroupMilesFBInvite = (Button) v.findViewById(R.id.bGRMyGroupMilesFBInvite);
	}


	
	
	


	/**
	 * Unknown ids return null. The friends loader gets an empty JSON body. The count loader gets
	 * the current user's id; if putting it fails, the error is only printed and the loader is
	 * still created.
	 */
	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		AsyncTaskLoader<JSONObject> result = null;
		switch (id) {
		case REQUEST_FRIENDS_WITH_APP:
			JSONObject jData = new JSONObject();
			result = new AsynctaskLoaderFBFriends(getActivity(), jData);
			break;
			
		case REQUEST_FRIENDS_INVITATION_COUNT:
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("user_id", ((NavDrawerActivity)getActivity()).getUser_2().getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = new AsynctaskLoaderFBFriendsCount(getActivity(), jObject);
			break;
			

		default:
			break;
		}
		return result;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject responseData) {
		
		((NavDrawerActivity)getActivity()).dismissLoadingDialog();
		
		int id = loader.getId();
		// Destroyed right after reading its id so that a later restartLoader with the same id
		// starts a fresh load.
		getLoaderManager().destroyLoader(loader.getId()); 
		
		switch (id) {
		case REQUEST_FRIENDS_WITH_APP:
			try {
				// Code 0 means the data array lists app users; code 3 is handled as no friend
				// using the app; any other code or a missing response shows the error dialog.
				if(responseData!=null && responseData.getInt("responseErrorCode")==0){
					
					JSONArray jArray = (JSONArray) responseData.getJSONArray("data");
					// Maps a Facebook id to the app's own user id. Example: data
					// [{"fb_id":"42","id":7}] gives friend "42" app id 7 and puts them in the
					// with-app list.
					Hashtable<String, Integer> hasToContain = new Hashtable<String, Integer>();
					
					JSONObject jTemp;
					for(int i = 0; i<jArray.length();i++){
						jTemp = jArray.getJSONObject(i);
						hasToContain.put(jTemp.getString("fb_id"), jTemp.getInt("id"));
					}
					
					ArrayList<FBFriends> friendsWithApp = new ArrayList<FBFriends>();
					ArrayList<FBFriends> friendsWithoutApp = new ArrayList<FBFriends>();
					// Reads back the sorted list stored by the friend callback, so both split
					// lists keep that order.
					ArrayList<FBFriends> friends = (ArrayList<FBFriends>)((BaseActivity)getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.FRIEND_LIST_WITHOUT_APP);
					
					for(FBFriends f:friends){
						if(hasToContain.containsKey(f.getId())){
							f.setAppId(hasToContain.get(f.getId()));
							friendsWithApp.add(f);
						}else{
							friendsWithoutApp.add(f);
						}
					}
					
					((BaseActivity)getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.FRIEND_LIST_WITHOUT_APP, friendsWithoutApp);
					((BaseActivity)getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.FRIEND_LIST_WITH_APP, friendsWithApp);
					
					updateAdapterData(friendsWithApp, friendsWithoutApp);
					
				}else if(responseData!=null && responseData.getInt("responseErrorCode")==3){
					
					//None of the friends use the app
					ArrayList<FBFriends> friendsWithApp = new ArrayList<FBFriends>();
					((BaseActivity)getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.FRIEND_LIST_WITH_APP, friendsWithApp);
					
					// Here the stored "without app" list is still the full friend list.
					ArrayList<FBFriends> friendsWithoutApp = (ArrayList<FBFriends>)((BaseActivity)getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.FRIEND_LIST_WITHOUT_APP);
					
					updateAdapterData(friendsWithApp, friendsWithoutApp);
					
				}else{
					MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
					msgDialog.setMessage(getString(R.string.error_message_group_friends));
					msgDialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
				msgDialog.setMessage(getString(R.string.error_message_group_friends));
				msgDialog.show();
			}
			break;
		// Nothing from the count response is used; only the shared loading-dialog dismissal above
		// applies.
		case REQUEST_FRIENDS_INVITATION_COUNT:
			break;

		default:
			break;
		}

	}

	/**
	 * A new adapter replaces any earlier one instead of updating it in place.
	 */
	private void updateAdapterData(ArrayList<FBFriends> friendsWithApp, ArrayList<FBFriends> friendsWithoutApp) {
		mAdapter = new MyGroupInviteFBAdapter(getActivity(), friendsWithApp, friendsWithoutApp);
		lVMyGroupMilesFB.setAdapter(mAdapter);
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
		
	}
	
	/**
	 * Restarts the count loader with no arguments, because onCreateLoader takes the user id from
	 * the activity.
	 */
	private void shareCompletedToast() {
		Toast.makeText(getActivity(), getActivity().getString(R.string.group_invite_facebook_success), Toast.LENGTH_SHORT).show();
		
		//Update the user's invitation count
		getLoaderManager().restartLoader(REQUEST_FRIENDS_INVITATION_COUNT, null, this);
	}
	
	private void shareErrorDialog(String errorMessage) {
		MessageDialog MsDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
        MsDialog.setMessage(getString(R.string.group_invite_facebook_fail) + ": " + errorMessage);
        MsDialog.show();
		
	}
	
	/**
	 * Builds a feed dialog on the active session opened earlier. "to" targets the chosen friend,
	 * and the caption string is formatted with the invite code and the share link.
	 */
	private void postOnFriendWall(String fb_id) {
		
	    Bundle params = new Bundle();
	    params.putString("name", getString(R.string.share_subject));
	    params.putString("description", " ");
	    params.putString("link", getString(R.string.share_link));
	    params.putString("caption", getString(R.string.share_invite_friends, inviteCode, getString(R.string.share_link)));
	    params.putString("picture", getString(R.string.share_invite_facebook_friend_link));
	    params.putString("to", fb_id);

	    
	    WebDialog feedDialog = (
	        new WebDialog.FeedDialogBuilder(getActivity(),
	            Session.getActiveSession(),
	            params))
	        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	            @Override
	            public void onComplete(Bundle values,
	                FacebookException error) {
	                // Success is reported only when a post id comes back. Cancelling with the
	                // close button is silent, and any other error shows its message in a dialog.
	                if (error == null) {
	                    // When the story is posted, echo the success
	                    // and the post Id.
	                    final String postId = values.getString("post_id");
	                    if (postId != null) {
	                    	shareCompletedToast();
	                    } 
	                } else if (error instanceof FacebookOperationCanceledException) {
	                    // User clicked the "x" button
	                } else if(error != null){
	                    // Generic, ex: network error
	                	shareErrorDialog(error.getMessage());
	                }
	            }

	        })
	        .build();
	    feedDialog.show();
	}
	
	

}
