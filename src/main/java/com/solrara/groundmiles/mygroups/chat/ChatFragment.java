/*
 * Group chat screen: it shows mile totals from its arguments, a message list drawn by ChatAdapter
 * from the activity's shared message list, and a send box. Pressing send masks profanity, builds a
 * right-aligned ChatMessage and hands it to sendMessage. sendMessage picks one of three paths from
 * the app-wide XMPP connection and multi-user chat: record the message as an error when offline,
 * send the groupchat packet when connected and joined, or run a reconnect loader and send once it
 * succeeds. Each path appends to the activity's message list and refreshes the list through
 * setListAdapter. retryMessage reruns the same paths with a callback that is told the outcome.
 */
package com.solrara.groundmiles.mygroups.chat;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.Group;
import com.solrara.groundmiles.mygroups.MyGroupsInviteFriendsFragment;
import com.solrara.groundmiles.mygroups.chat.data.AsynctaskLoaderReconnectChat;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.XMPPConnectionUtils;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class ChatFragment extends SherlockFragment{
	private static String TAG = ChatFragment.class.getSimpleName();
	private TextView tVChatMilesTotal;
	private TextView tVChatMilesLabel;
	private ListView lVMyChatMiles;
	private String milesTotal = "";
	private String milesLabel = "";
	private EditText eTChat;
	private Button bChat;
	private String groupName = "";
	private int membersCount;
	private Group group;
	/**
	 * Built on the thread that creates the fragment; list refreshes and retry callbacks are posted
	 * through it to that thread.
	 */
	private Handler  handler = new Handler();
			
	/*INIT AND VIEWS*/
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Removes items added earlier so that only the menu_more entries remain.
		menu.clear();

        ((SherlockFragmentActivity)getActivity()).getSupportMenuInflater()
                .inflate(R.menu.menu_more, menu);

        final Menu m = menu;
        final MenuItem item = menu.findItem(R.id.more_group );
        View view = (View) item.getActionView();
        // The item uses a custom action view, whose clicks do not reach onOptionsItemSelected by
        // themselves, so this listener forwards them through performIdentifierAction.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(View v) {
                m.performIdentifierAction(item.getItemId(), 0);
            }
        });        
        super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = false;
		switch (item.getItemId()) {
		case R.id.more_group:
		{
			Bundle args = new Bundle();
			// The origin is passed as the enum ordinal, so the receiving fragment must map it back
			// by ordinal.
			args.putInt("groupOrigin", MyGroupsInviteFriendsFragment.GROUP_ORIGIN.ALREADY_JOINED.ordinal());
			args.putInt("membersCount", membersCount);
			args.putSerializable("group", group);
			MyGroupsInviteFriendsFragment mGIFF = new MyGroupsInviteFriendsFragment();
			mGIFF.setArguments(args);
		    ((NavDrawerActivity) getActivity()).navigateLowLevelContentFragment(mGIFF, getString(R.string.group_info_title), MyGroupsInviteFriendsFragment.class.getSimpleName());
			
		    toReturn = true;
		}
		break;
		default:
        toReturn = super.onOptionsItemSelected(item);
		break;
		}
		
		return toReturn;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initVars reads getArguments() without a null check, so the fragment must be created with
		// a bundle holding "total", "label", "membersCount", "group" and "name".
		initVars();
		setHasOptionsMenu(true);
	}

	private void initVars() {
		milesTotal = getArguments().getString("total");
		milesLabel = getArguments().getString("label");
		membersCount = getArguments().getInt("membersCount");
		group = (Group)getArguments().getSerializable("group");
		groupName = getArguments().getString("name");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chat_fragment, container, false);
		initViews(v);
		initListeners();
		return v;
	}
	
	/*LISTENERS*/
	private void initListeners() {
		bChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// TextUtils.isEmpty checks only for null or zero length, so text made only of
				// spaces is still sent.
				if (!TextUtils.isEmpty(eTChat.getText().toString())) {
					XMPPConnection connection = null;
					if (getActivity()!=null) {
						connection = ((BupaGroundMilesApp)getActivity().getApplicationContext()).getConnection();
					}
					String tempText = eTChat.getText().toString();
					String text = removeProfanity(tempText);
					// The box is cleared before sending, so from here on the text lives only in
					// the ChatMessage.
					eTChat.setText("");
					if (getActivity()!=null) {
						((NavDrawerActivity)getActivity()).clearFocus();
					}
					ChatMessage cM = new ChatMessage();
					
					Log.d(TAG, "Sending text ["+text+"] to ["+groupName+"]");  
					if (connection != null) {
						Log.i(TAG,"is Connected?: "+connection.isConnected());
						Log.i(TAG,"is user null?: "+(connection.getUser() == null));
					} else {
						Log.e(TAG,"Connection is null");
					}
					// Without a logged-in user, the message gets an empty sender and is flagged as
					// an error before any send is tried.
					if (connection != null && connection.getUser() != null) {
						// The sender is the part of the user's address before "@"; for example,
						// "user.name@host" gives "user.name", which setSender trims to "user.n".
						cM.setSender(connection.getUser().split("@")[0]);
					} else {
						cM.setSender("");
						cM.setAnError(true);
					}
					cM.setAligned(ChatMessage.MESSAGE_TYPE.RIGHT_ALIGNED);
					cM.setMessage(text);
					cM.setHourMessage(XMPPConnectionUtils.getCurrentHour());
					
					// A null callback marks a first send rather than a retry; the
					// reconnect-failure branch uses this to decide whether to add the message to
					// the list.
					sendMessage(cM, null);					
				}
			}
		});

	}
	
	protected String removeProfanity(String text) {
		// Each word in the profanity_filter array is replaced by as many asterisks as it has
		// characters, so a four-letter word becomes "****". String.replace is literal and
		// case-sensitive, and it also masks the word inside longer words.
		String[] array = getResources().getStringArray(R.array.profanity_filter);
		for (String wordToCheck : array) {
			String censoredWord = "";
			for (int i = 0;i < wordToCheck.length(); i++) {
				censoredWord += "*";
			}
			text = text.replace(wordToCheck, censoredWord);
		}
		return text;
	}

	protected void sendMessage(final ChatMessage currentMessage, final ChatAdapter.OnMessageRetrySend onMessageRetrySend) {
		//Send via XMPPConnection, if it fails currentMessage will be shown as an error
		XMPPConnection connection = null;
		if (getActivity()!=null) {
			connection = ((BupaGroundMilesApp)getActivity().getApplicationContext()).getConnection();
		}

		// From here on getActivity() is used unchecked, so this method must run while the fragment
		// is attached.
		MultiUserChat mUC = ((BupaGroundMilesApp)getActivity().getApplicationContext()).getMultiUserChat();
		if (connection!=null ) {
			if (mUC != null) {
				Log.d(TAG,"Muc connected: "+mUC.isJoined()+" NickName: "+mUC.getNickname()+ " Room " +mUC.getRoom()+ " Internet: "+((BupaGroundMilesApp)getActivity().getApplicationContext()).isConnectedToInternet()+" isConnected: "+connection.isConnected());
			}
		} else {
			if (mUC != null) {
				Log.d(TAG,"Muc connected: "+mUC.isJoined()+" NickName: "+mUC.getNickname()+ " Room " +mUC.getRoom()+ " Internet: "+((BupaGroundMilesApp)getActivity().getApplicationContext()).isConnectedToInternet()+" isConnected: connection NULL");
			}					
		}
		// Path one, offline or no connection: the room listener and the shared MultiUserChat are
		// cleared, so a later send with a connection goes through the reconnect loader. The
		// message is stored flagged as an error and the list is refreshed.
		if (!((BupaGroundMilesApp)getActivity().getApplicationContext()).isConnectedToInternet() ||  connection==null) {
			if (getActivity()!=null) {
				((NavDrawerActivity)getActivity()).clearCurrentGroupPackageListener();
				((BupaGroundMilesApp)getActivity().getApplicationContext()).setMultiUserChat(null);
				Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
			}
			Message msg = new Message(groupName, Message.Type.groupchat);
			msg.setBody(currentMessage.getMessage());
			try {
				if (connection!=null) {
					Log.i(TAG, "Connection Status: "+connection.isConnected());
				} else {
					Log.i(TAG, "Connection Status: NULL");					
				}
				currentMessage.setAnError(true);
				((NavDrawerActivity)getActivity()).addMessage(currentMessage);
				if (onMessageRetrySend != null) {
					onMessageRetrySend.onMessageFailed();
				}					
				setListAdapter();
			} catch (Exception e) {
				if (onMessageRetrySend != null) {
					onMessageRetrySend.onMessageFailed();
				}		
				e.printStackTrace();			
			}
		}else if (connection.isConnected() && (mUC != null && mUC.isJoined())) {
			if (!connection.isConnected()) {
				Log.i(TAG, "Connection reconecting");
				try {
					connection.connect();
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (SmackException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Message msg = new Message(groupName, Message.Type.groupchat);
			msg.setBody(currentMessage.getMessage());
			try {
				Log.i(TAG, "Connection Status: "+connection.isConnected());
				// The message is appended only if sendPacket returns without throwing; the success
				// callback is then posted, and the refresh is posted again from inside it so it
				// runs after anything the callback queues.
				connection.sendPacket(msg);			

				((NavDrawerActivity)getActivity()).addMessage(currentMessage);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (onMessageRetrySend != null) {
							onMessageRetrySend.onMessagesuccess();
						}							
						handler.post(new Runnable() {

							@Override
							public void run() {
								setListAdapter();
							}
						});
					}
				});

			} catch (Exception e) {
				if (onMessageRetrySend != null) {
					onMessageRetrySend.onMessageFailed();
				}			
				e.printStackTrace();
			}
		} else {
			((NavDrawerActivity)getActivity()).showLoadingDialog();

			// Path three, a connection that is disconnected or not joined to the room: a loading
			// dialog is shown and loader id 0 reconnects to the activity's current room;
			// restartLoader replaces any earlier loader with that id.
			getLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<Boolean>() {

				@Override
				public Loader<Boolean> onCreateLoader(int id, Bundle args) {
					return new  AsynctaskLoaderReconnectChat(getActivity(), ((NavDrawerActivity)getActivity()).getCurrentXMPPRoomConference());
				}
				@Override
				public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
					((NavDrawerActivity)getActivity()).dismissLoadingDialog();
					// Frees loader id 0 once its result has been handled.
					getLoaderManager().destroyLoader(loader.getId());
					if (success) {
						XMPPConnection connection = null;
						try {
							if (getActivity()!=null) {
								connection = ((BupaGroundMilesApp)getActivity().getApplicationContext()).getConnection();
							}
							Log.d(TAG,currentMessage.getMessage());
							// getUser may return null here; the resulting exception is caught
							// below and reported to the callback as a failure.
							currentMessage.setSender(connection.getUser().split("@")[0]);
							
							Message msg = new Message(groupName, Message.Type.groupchat);
							msg.setBody(currentMessage.getMessage());
							connection = ((BupaGroundMilesApp)getActivity().getApplicationContext()).getConnection();
							initListeners();
							Log.i(TAG, "Connection Status: "+connection.isConnected());
							connection.sendPacket(msg);

							// A new ChatMessage is stored instead of currentMessage, so the stored
							// entry carries no error flag and no hour.
							ChatMessage cM = new ChatMessage();
							cM.setAligned(ChatMessage.MESSAGE_TYPE.RIGHT_ALIGNED);
							cM.setMessage(currentMessage.getMessage());
							cM.setSender(connection.getUser().split("@")[0]);
							((NavDrawerActivity)getActivity()).addMessage(cM);
							Log.i(TAG, "loadFinished Call");
							
							if (onMessageRetrySend != null) {
								onMessageRetrySend.onMessagesuccess();
							}
							
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									setListAdapter();	
									
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
							if (onMessageRetrySend != null) {
								onMessageRetrySend.onMessageFailed();
							}	
						}
					} else {
						// Only a first send, with no callback, adds the failed message flagged as
						// an error; a retry leaves the list untouched and only reports the
						// failure.
						if (onMessageRetrySend == null) {
							currentMessage.setAnError(true);
							((NavDrawerActivity)getActivity()).addMessage(currentMessage);
							setListAdapter();
						}
						if (onMessageRetrySend != null) {
							onMessageRetrySend.onMessageFailed();
						}						
					}
				}

				@Override
				public void onLoaderReset(Loader<Boolean> loader) {
				}
			});
		}

	}

	private void initViews(View v) {
		tVChatMilesTotal = (TextView) v.findViewById(R.id.tVChatMilesTotal);
		tVChatMilesLabel = (TextView) v.findViewById(R.id.tVChatMilesLabel);
		tVChatMilesTotal.setText(milesTotal);
		tVChatMilesLabel.setText(milesLabel);
		lVMyChatMiles = (ListView) v.findViewById(R.id.lVMyChatMiles);
		eTChat = (EditText)v.findViewById(R.id.eTChat);
		bChat = (Button)v.findViewById(R.id.bChat);
		setListAdapter();
	}

	@Override
	public void onResume() {		
	super.onResume();
	//Need to update the last time to know my updates;
	if (getActivity() != null) {
		((NavDrawerActivity)getActivity()).updateLastSeenMessage();
	}

	}
	
	/**
	 * Does nothing while the fragment is detached.
	 */
	private void setListAdapter() {
		if (getActivity()!=null) {
			XMPPConnection connection = ((BupaGroundMilesApp)getActivity().getApplicationContext()).getConnection();
			if (connection!=null) {
				Log.d(TAG,"chat is null: "+(getActivity()==null)+" and i am: "+this+"\n"+"Connection: "+connection.isConnected());
				MultiUserChat mUC = ((BupaGroundMilesApp)getActivity().getApplicationContext()).getMultiUserChat();
				if (mUC!=null) {
					Log.d(TAG, "chat room joined: "+mUC.isJoined()+" "+mUC.getRoom());
				}else {
					Log.i(TAG, "chat room null");
				}
			}else {
				Log.d(TAG,"chat is null: "+(getActivity()==null)+" and i am: "+this+"\n"+"Connection null");
			}
			// The adapter is created on the first call with the activity's message list; after
			// that only the list is swapped.
			if (lVMyChatMiles.getAdapter() == null) {
				ChatAdapter cA  = new ChatAdapter(getActivity(), ((NavDrawerActivity)getActivity()).getMessages());
				lVMyChatMiles.setAdapter(cA);
			}else {
				((ChatAdapter)lVMyChatMiles.getAdapter()).updateData(((NavDrawerActivity)getActivity()).getMessages());
			}
			lVMyChatMiles.post(new Runnable() {
				@Override
				public void run() {
					// Posted so the scroll to the last row happens after the ListView has taken in
					// the new data.
					lVMyChatMiles.setSelection(lVMyChatMiles.getAdapter().getCount() - 1);
				}
			});
		}
	}
	
	/**
	 * Resends one message through the same three paths as a first send, reporting the outcome to
	 * the given callback.
	 */
	public void retryMessage(ChatMessage currentMessage, ChatAdapter.OnMessageRetrySend onMessageRetrySend) {
		sendMessage(currentMessage, onMessageRetrySend);
	}

	/**
	 * Can be called from any thread; the refresh itself runs on the handler's thread.
	 */
	public void updateList() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				setListAdapter();			
			}
		});
	}
}
