/*
 * Rebuilds the app-wide XMPP connection in the background and rejoins a group chat room on it.
 * When the device is online, it leaves the multi-user chat stored on the application object,
 * disconnects the old connection, clears it, then makes a new one for the stored user and stores
 * that back. If a room was given and the connection is live, it creates a MultiUserChat, stores it
 * on the application, has the NavDrawerActivity attach its listener, and joins with limited
 * history. It returns true once these steps run, even when the join itself fails, and false when
 * an exception reaches the outer catch.
 */
package com.solrara.groundmiles.mygroups.chat.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.XMPPConnectionUtils;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class AsynctaskLoaderReconnectChat extends AsyncTaskLoader<Boolean>
{
	private static String TAG = AsynctaskLoaderReconnectChat.class.getSimpleName();
	/**
	 * Kept so it can be cast to NavDrawerActivity; any other context throws ClassCastException,
	 * which the outer catch turns into a false result.
	 */
	private Context context;
	/**
	 * Room address handed to MultiUserChat; null skips the join step entirely.
	 */
	private String XMPPRoomConference;
	
	public AsynctaskLoaderReconnectChat(Context context,
			String XMPPRoomConference) {
		super(context);
		this.context = context;
		this.XMPPRoomConference = XMPPRoomConference;
	}
	
	@Override
	public Boolean loadInBackground() {
		MultiUserChat mUC;
		XMPPConnection connection = null;
		User user;

		try {
		// Connection and user are read before the internet check, so when offline the existing
		// connection can still be used for the join below.
		connection = ( (BupaGroundMilesApp)getContext().getApplicationContext() ).getConnection();
		user = (User)( (BupaGroundMilesApp)getContext().getApplicationContext() ).getSerializableParameter( BupaGroundMilesApp.PARAMETERS.USER );
		if( ((BupaGroundMilesApp)getContext().getApplicationContext()).isConnectedToInternet()){

				Log.i(TAG, "Reconecting with (connection==null): " + (connection == null));
				
				if(connection != null){

					try{
						Log.i(TAG, "LEAVING MULTIUSERCHAT ROOM");
						mUC = ((BupaGroundMilesApp) getContext().getApplicationContext()).getMultiUserChat();
						if (mUC != null) {
							// Leaving the room comes before the disconnect, and its failures are
							// swallowed so the disconnect still runs.
							mUC.leave();
						}

						
					}
					catch (Exception e) {
						e.printStackTrace();
					}
						
					Log.i(TAG, "Disconnecting actual connection");
					connection.disconnect();
					
				}
				((BupaGroundMilesApp) getContext().getApplicationContext()).setConnection(null);
				// The application's connection was cleared just above, so if this throws, the app
				// is left with no connection and the method returns false; a null user also throws
				// here.
				connection = XMPPConnectionUtils.makeConnection(getContext(), user.getXMPPUserName() );
				Log.i(TAG, "Connection it is null? " + (connection == null));

				((BupaGroundMilesApp) getContext().getApplicationContext()).setConnection(connection);

			}
		else
		{
			Log.i(TAG, "No internet ");
		}
		// When offline, connection is still the one read at the start, so the room is joined on it
		// only if it is already connected.
		if( XMPPRoomConference != null && connection != null && connection.isConnected()) 
		{
			Log.d(TAG, "XMPPRoomConference is not null: " + XMPPRoomConference);
			try
			{
				Log.i(TAG, "is connection Connected: " + connection.isConnected());
				Log.i(TAG, "is connection Authenticated: " + connection.isAuthenticated());
				// The chat is stored and the activity listener attached before joining, so a
				// failed join still leaves this unjoined instance on the application.
				mUC = new MultiUserChat(connection, XMPPRoomConference);

	            (( BupaGroundMilesApp)getContext().getApplicationContext()).setMultiUserChat(mUC);
	            
	            ((NavDrawerActivity)context).setNewMUCListener();
	            
	            Log.d(TAG, "reconnected to: " + XMPPRoomConference);

			    // create a nickname for this user
			    // we'll use their jid without the domain
			    final String nick = connection.getUser().split("@")[0];

				try
				{


			        DiscussionHistory history = new DiscussionHistory();
			        // The resource value caps how many past room messages are replayed on join.
			        history.setMaxStanzas( getContext().getResources().getInteger( R.integer.max_chat_history_messages) );

			        // A failed join is only logged, so the method still returns true.
			        mUC.join(nick, null, history, SmackConfiguration.getDefaultPacketReplyTimeout());
			        Log.i(TAG, "muc joined");
		            (( BupaGroundMilesApp)getContext().getApplicationContext()).setMultiUserChat(mUC);
				}
				catch (XMPPException e) {
					e.printStackTrace();
					Log.i(TAG, "muc not joined", e);
				}
				
			}
			catch(IllegalStateException ise)
			{
				// Caught here so this case also ends with a true result.
				Log.i(TAG, "ALRREADY LOGGED OR NOT CONNECTED",ise);
			}


		}
		else
		{
			Log.i(TAG, "No group was defined, or connection Null, or not Connected to Server");
			Log.d(TAG, 	"XMPPRoomConference != null: " + (XMPPRoomConference != null) + "\n" +
						"connection!=null: " + (connection != null) + "\n" +
						"connection.isConnected(): " + (connection != null && connection.isConnected()));
		}

		// True means the steps ran, not that the room was joined.
		return true;
		
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	
	

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Each start forces a new reconnect; no result is cached.
		forceLoad();
	}
}
