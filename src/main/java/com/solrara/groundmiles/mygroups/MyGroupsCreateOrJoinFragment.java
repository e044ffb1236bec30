/*
 * Runs the screen where a user either types a code to join a group or a name to create one, checks
 * the input, and sends it to the server through a loader. A click validates the field, then
 * restarts the matching loader; onCreateLoader turns the Bundle into JSON parameters, and
 * onLoadFinished reads "responseErrorCode" to choose a success path or an error dialog. A join
 * takes two loaders: the join result is held in groupToPublish, challengesCompleted and
 * groupActiveUsers until a second loader has reloaded the user's groups. Navigation to
 * MyGroupsInviteFriendsFragment is posted to createJoinHandler, so it runs after onLoadFinished
 * returns instead of inside the loader callback.
 */
package com.solrara.groundmiles.mygroups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.BaseApplication;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.Group;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.mygroups.data.AsynctaskLoaderCreateGroup;
import com.solrara.groundmiles.mygroups.data.AsynctaskLoaderGetUserGroups;
import com.solrara.groundmiles.mygroups.data.AsynctaskLoaderJoinGroup;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.TrackingUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Fragment to controll user flows to join or create a group. Every response is managed and feedback to the user
 * is provided</p> 
 *
 */
public class MyGroupsCreateOrJoinFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<JSONObject>{

	// loader ids
	private static final int LOADER_CREATE = 0, LOADER_JOIN = 1, LOADER_RETURNS = 2, LOADER_REFRESH_GROUPS_JOIN = 3;
	
	/*** widgets ***/
	private EditText eTMyGroupCreateOrJoinJoin, eTMyGroupCreateOrJoinCreate;
	/**
	 * The create button stays enabled at all times and only its background colour tracks the name
	 * length, so doValidationsCreate is what actually blocks a bad name.
	 */
	private Button bGroupsCreateOrJoinJoin, bGroupsCreateOrJoinCreate;
	/**
	 * Group parsed from a successful join response; it is kept here until the groups-refresh
	 * loader finishes and it is put in the navigation arguments.
	 */
	private Group groupToPublish = null;
	
	/**
	 * Starts empty so that, if the join response has no "challenges completed" array, "[]" is
	 * still passed on as the completed-challenges string.
	 */
	private JSONArray challengesCompleted = new JSONArray();
	
	/**
	 * Sentinel -1 means no member count came from a join; the handler adds "membersCount" to the
	 * arguments only when this holds another value.
	 */
	private int groupActiveUsers = -1;
	
	/**
	 * Creates a new instance of this fragment
	 * @param title not used
	 * @return instance of this fragment
	 */
	public static MyGroupsCreateOrJoinFragment newInstance(String title){
		
		MyGroupsCreateOrJoinFragment f = new MyGroupsCreateOrJoinFragment();
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initVars();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// initViews must run before initListeners, because the listeners dereference the widget
		// fields it assigns.
		View v = inflater.inflate(R.layout.my_groups_create_or_join_fragment, container, false);
		
		initViews(v);
		initListeners();
		
		return v;
	}
	
	private void initVars() {
		
	}

	private void initViews(View v){
		
		eTMyGroupCreateOrJoinJoin = (EditText)v.findViewById(R.id.eTMyGroupCreateOrJoinJoin);
		eTMyGroupCreateOrJoinCreate = (EditText)v.findViewById(R.id.eTMyGroupCreateOrJoinCreate);
		bGroupsCreateOrJoinJoin = (Button)v.findViewById(R.id.bGroupsCreateOrJoinJoin);
		bGroupsCreateOrJoinCreate = (Button)v.findViewById(R.id.bGroupsCreateOrJoinCreate);
	}

	private void initListeners(){
		
		/******************
		 * Join part
		 ******************/
		// forces uppercase input for the group code
		eTMyGroupCreateOrJoinJoin.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		eTMyGroupCreateOrJoinJoin.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// AllCaps makes the prefix check case-insensitive for typed text. Examples: "ABC"
				// leaves the button disabled, "ABCDE" (5 chars) enables it, and a 4-character code
				// equal to the fixed prefix enables it through the second test.
				if(s.length() > 4 || s.toString().startsWith("BUPA")){
					bGroupsCreateOrJoinJoin.setEnabled(true);
				}
				else{
					bGroupsCreateOrJoinJoin.setEnabled(false);
				}
			}
		});
		
		bGroupsCreateOrJoinJoin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((NavDrawerActivity)getActivity()).showLoadingDialog();
				
				// clear keyboard
				clearKeyboard();
				
				if(doValidationsJoin()){
					
					Bundle args = new Bundle();
					// The token is also upper-cased here, so text that reached the field without
					// passing the filter is still sent in upper case.
					args.putString("token", eTMyGroupCreateOrJoinJoin.getText().toString().toUpperCase());
					// The user id comes from the USER parameter held by the activity; the cast
					// assumes that parameter is always a User.
					args.putString("userId", ((User)((BaseActivity)getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER)).getId());
					
					// restartLoader rather than initLoader, so a loader left under the same id is
					// replaced and the new token and user are used, and an old result is not
					// delivered again.
					getLoaderManager().restartLoader(LOADER_JOIN, args, MyGroupsCreateOrJoinFragment.this);
				}
				else
					((NavDrawerActivity)getActivity()).dismissLoadingDialog();
			}
		});
		
		/******************
		 * Create part
		 ******************/
		
		bGroupsCreateOrJoinCreate.setEnabled(true);
		bGroupsCreateOrJoinCreate.setBackgroundResource(R.color.login_button_state_disabled);
		eTMyGroupCreateOrJoinCreate.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Same length rule as validation: 5 or more characters gives the normal colour,
				// but the maximum of 50 is not reflected here.
				if(s.length() > 4){
					bGroupsCreateOrJoinCreate.setBackgroundResource(R.color.login_button_state_unselect);
				}
				else{
					bGroupsCreateOrJoinCreate.setBackgroundResource(R.color.login_button_state_disabled);
				}
			}
		});
		
		bGroupsCreateOrJoinCreate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((NavDrawerActivity)getActivity()).showLoadingDialog();
				
				// clear keyboard
				clearKeyboard();
				
				if(doValidationsCreate()){
					
					// do create
					Bundle args = new Bundle();
					args.putString("groupName", eTMyGroupCreateOrJoinCreate.getText().toString());
					args.putString("userId", ((User)((BaseActivity)getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER)).getId());
					
					getLoaderManager().restartLoader(LOADER_CREATE, args, MyGroupsCreateOrJoinFragment.this);
				}
				else
					((NavDrawerActivity)getActivity()).dismissLoadingDialog();
			}
		});
	}
	
	protected void clearKeyboard(){
		
		// Both fields are hidden through their own window tokens, so the keyboard closes whichever
		// field had focus.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(eTMyGroupCreateOrJoinCreate.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(eTMyGroupCreateOrJoinJoin.getWindowToken(), 0);	
	}

	/**
	 * performs all the necessary validations to move to the next fragment 
	 */
	protected boolean doValidationsJoin(){
		
		// 0 means valid; any failing check stores a string resource id, which is positive, and a
		// later check overwrites an earlier one.
		int message = 0;

		// empty?
		if(TextUtils.isEmpty(eTMyGroupCreateOrJoinJoin.getText().toString())){
			message = R.string.error_message_empty_fields;
		}
		// short code and no connection?
		if(eTMyGroupCreateOrJoinJoin.getText().toString().length() < 5 && !((BaseApplication)getActivity().getApplicationContext()).isConnectedToInternet())
			message = R.string.no_internet;

		// Example: an empty field while offline first sets the empty-fields message, then, since
		// length 0 is under 5, replaces it with no_internet. A code of 5 or more characters skips
		// the connection check completely.
		boolean validations = message > 0 ? false : true;
		
		if(validations == false){
			
			MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
			msgDialog.setMessage(getString(message));
			msgDialog.show();
		}
		return validations;
	}
	
	/**
	 * performs all the necessary validations to move to the next fragment 
	 */
	protected boolean doValidationsCreate(){
		
		// Checks run from least to most important, because the last failing check decides the
		// message: no connection beats "@", which beats empty, which beats wrong length.
		int message = 0;

		// less than 50 and more than 4 characters?
		if(eTMyGroupCreateOrJoinCreate.getText().toString().length() < 5 || eTMyGroupCreateOrJoinCreate.getText().toString().length() > 50)
			message = R.string.error_message_group_wrong_length_name;
		
		// empty?
		if(TextUtils.isEmpty(eTMyGroupCreateOrJoinCreate.getText().toString()))
			message = R.string.error_message_empty_fields;
		
		// contains @?
		if(eTMyGroupCreateOrJoinCreate.getText().toString().contains("@"))
			message = R.string.error_message_group_contains_at;

		if(!((BaseApplication)getActivity().getApplicationContext()).isConnectedToInternet())
			message = R.string.no_internet;
		
		// Example: "a@b" offline ends with no_internet, and online with the "@" message. An empty
		// name first gets the length message (0 < 5), which the empty-fields message then
		// replaces.
		boolean validations = message > 0 ? false : true;
		
		if(validations == false){
			
			MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
			msgDialog.setMessage(getString(message));
			msgDialog.show();
		}
		return validations;
	}
	
	@Override
	public Loader<JSONObject> onCreateLoader(int loaderID, Bundle args) {
		
		// on a JSON error a case falls through to the next one
		switch(loaderID){
		
		case LOADER_CREATE:
			try {
				// The body becomes {"groupName": ..., "userId": ...}, read from the keys that the
				// create click stores in the Bundle.
				JSONObject jParams = new JSONObject()
				.put("groupName", args.getString("groupName"))
				.put("userId", args.getString("userId"));
				
				((NavDrawerActivity)getActivity()).showLoadingDialog();
				return new AsynctaskLoaderCreateGroup(getActivity(), jParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		case LOADER_JOIN:
			try {
				JSONObject jParams = new JSONObject()
				.put("token", args.getString("token"))
				.put("userId", args.getString("userId"));
				
				((NavDrawerActivity)getActivity()).showLoadingDialog();
				return new AsynctaskLoaderJoinGroup(getActivity(), jParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		case LOADER_REFRESH_GROUPS_JOIN:
			
			try{
				
				JSONObject jParams = new JSONObject()
				.put("userId", args.getString("userId"));
				
				// No loading dialog is shown here, unlike create and join; this loader is started
				// from onLoadFinished of the join, which dismisses the dialog when it ends.
				return new AsynctaskLoaderGetUserGroups(getActivity(), jParams);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
		
		// Reached for unknown ids such as LOADER_RETURNS, which only ever serves as a handler
		// message, and when building the refresh parameters throws.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject responseData) {
		
		// destroy loader
		((NavDrawerActivity)getActivity()).dismissLoadingDialog();
		int id = loader.getId();
		// Destroying the finished loader keeps its result from being delivered again when the
		// fragment is restarted, so one click leads to at most one navigation.
		getLoaderManager().destroyLoader(id);
		
		switch(id){
		
		case LOADER_CREATE:
			try {
				// A null response and any nonzero code other than 6 end in the generic
				// create-server dialog, and the user stays on this screen.
				if(responseData != null && responseData.getInt("responseErrorCode") == 0){
					TrackingUtils.GoogleAnalyticsTracker(getActivity(), R.string.ga_category_ui, R.string.ga_action_ui_button, R.string.ga_label_ui_button_group_created);
					TrackingUtils.FlurryTrackEvent(getActivity(), R.string.ga_label_ui_button_group_created);
					
					User user = (User)((BaseApplication)getActivity().getApplicationContext()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
					// The current user's id is written into the response "data" object before
					// parsing, so parseUserGroupInfo finds it under "users_id".
					responseData.getJSONObject("data").put("users_id", user.getId());
					Group newGroup = Group.parseUserGroupInfo(responseData.getJSONObject("data"));
					ArrayList<Group> userGroups = user.getUserGroups();
					// The new group is added to the user's existing list in memory; unlike a join,
					// no refresh from the server follows a create.
					userGroups.add(newGroup);
					user.setUserGroups(userGroups);
					
					Bundle args = new Bundle();
					args.putInt("groupOrigin", MyGroupsInviteFriendsFragment.GROUP_ORIGIN.JUST_CREATED.ordinal());
					args.putSerializable("group", newGroup);

					Message message = new Message();
					message.what = loader.getId();
					message.obj = args;

					createJoinHandler.sendMessage(message);
				}
				else if(responseData != null && responseData.getInt("responseErrorCode") == 6){
					// user reached max allowed number of groups
					
					MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
					msgDialog.setMessage(getString(R.string.error_message_group_too_many));
					msgDialog.show();
					
					// After the too-many-groups dialog, the handler sends the user back to the
					// main screen instead of leaving them on this form.
					createJoinHandler.sendEmptyMessage(LOADER_RETURNS);
				}
				else{
					MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
					msgDialog.setMessage(getString(R.string.error_message_group_create_server));
					msgDialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
				msgDialog.setMessage(getString(R.string.error_message_group_create_server));
				msgDialog.show();
			}
			break;
		case LOADER_JOIN:
			try {
				if(responseData != null && responseData.getInt("responseErrorCode") == 0){
					TrackingUtils.GoogleAnalyticsTracker(getActivity(), R.string.ga_category_ui, R.string.ga_action_ui_button, R.string.ga_label_ui_button_group_joined);
					TrackingUtils.FlurryTrackEvent(getActivity(), R.string.ga_label_ui_button_group_joined);
					
					User user = (User)((BaseApplication)getActivity().getApplicationContext()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
					
					// The completed-challenges array is read from the top level of the response,
					// not from "data", and keeping it is optional.
					if(responseData.has("challenges completed"))
						challengesCompleted = responseData.getJSONArray("challenges completed");

					groupToPublish = Group.parseUserGroupInfo(responseData.getJSONObject("data").getJSONObject("group"));

					if(responseData.getJSONObject("data").has("corporate_card")){
						
						// A malformed corporate card is caught here on its own, so the join goes
						// on without the card instead of failing.
						try{
							Group.CorporateCard cc = Group.parserCorporateCard(responseData.getJSONObject("data").getJSONObject("corporate_card"));
							
							if(cc != null)
								groupToPublish.setCorporateCard(cc);
						}
						catch(JSONException je){
							je.printStackTrace();
						}
					}
					
					// optInt returns 0 when the key is missing, so "corporate_data" is only
					// required when "corporate_group" is 1.
					if(responseData.optInt("corporate_group") == 1)
						groupToPublish.setCorporateInfo(responseData.getJSONObject("corporate_data"));
					
					// getInt throws when "group_active_users" is missing; the outer catch then
					// shows the generic join error, even though groupToPublish has already been
					// set.
					groupActiveUsers = responseData.getJSONObject("data").getJSONObject("group").getInt("group_active_users");

					Bundle args = new Bundle();
					args.putString("userId", user.getId());
					
					// The refresh runs only after a successful join; the fields set above carry
					// the join result over to the LOADER_REFRESH_GROUPS_JOIN branch.
					getLoaderManager().restartLoader(LOADER_REFRESH_GROUPS_JOIN, args, this);
				}
				// user already member
				else if(responseData != null && responseData.getInt("responseErrorCode") == 8){
					
					// Error codes map to messages: 8 already a member, 11 special-group
					// membership, 12 no space left, 6 too many groups, 3 wrong code, and anything
					// else, or a null response, the generic join message.
					MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
					msgDialog.setMessage(getString(R.string.error_message_group_already_member));
					msgDialog.show();
				}
				// user already member
				else if(responseData != null && responseData.getInt("responseErrorCode") == 11){
					
					MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
					msgDialog.setMessage(getString(R.string.error_message_group_special_already_member));
					msgDialog.show();
				}
				else if(responseData != null && responseData.getInt("responseErrorCode") == 12){
					
					MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
					msgDialog.setMessage(getString(R.string.error_message_group_no_space));
					msgDialog.show();
				}
				// user reached max allowed number of groups
				else if(responseData != null && responseData.getInt("responseErrorCode") == 6){
					
					MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
					msgDialog.setMessage(getString(R.string.error_message_group_too_many));
					msgDialog.show();
				}
				// group inexistent, code incorret
				else if(responseData != null && responseData.getInt("responseErrorCode") == 3){
					
					MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
					msgDialog.setMessage(getString(R.string.error_message_group_wrong_code));
					msgDialog.show();
				}
				// generic
				else{
					MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
					msgDialog.setMessage(getString(R.string.error_message_group_join_server));
					msgDialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
				msgDialog.setMessage(getString(R.string.error_message_group_join_server));
				msgDialog.show();
			}
			
			break;
		case LOADER_REFRESH_GROUPS_JOIN:
			try {
				if(responseData != null && responseData.getInt("responseErrorCode") == 0){
					
					// The server list replaces the user's whole group list, which then includes
					// the group just joined, and the user is stored on the activity again.
					ArrayList<Group> groups = Group.parseUserGroupsInfo(responseData.getJSONArray("data"));
					
					User user = (User)((BaseApplication)getActivity().getApplicationContext()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
					user.setUserGroups(groups);
					((NavDrawerActivity)getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.USER, user);
					
					Bundle args = new Bundle();
					args.putInt("groupOrigin", MyGroupsInviteFriendsFragment.GROUP_ORIGIN.JUST_JOINED.ordinal());
					// The array goes in as its JSON string, because a Bundle has no entry type for
					// a JSONArray.
					args.putString("completedChallenges", challengesCompleted.toString());
					args.putSerializable("group", groupToPublish);

					Message message = new Message();
					message.what = loader.getId();
					message.obj = args;

					createJoinHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
				msgDialog.setMessage(getString(R.string.error_message_group_join_server));
				msgDialog.show();
			}
			
			break;
		default:
			break;
		}
		
		// getActivity() returns null once the fragment is detached, so this last dismiss ignores
		// the resulting NullPointerException.
		try{
			((NavDrawerActivity)getActivity()).dismissLoadingDialog();
			
		}
		catch(NullPointerException npe){
			
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> arg0) {}
	
	/**
	 * Created with no Looper argument, it binds to the thread that builds the fragment, so the
	 * navigation calls in handleMessage run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	final Handler createJoinHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){

			// group created
			case LOADER_CREATE:
				
				// msg.obj is the Bundle built in onLoadFinished, holding the JUST_CREATED origin
				// and the parsed group.
				MyGroupsInviteFriendsFragment mGIFF = new MyGroupsInviteFriendsFragment();
				mGIFF.setArguments((Bundle)msg.obj);
				((NavDrawerActivity)getActivity()).navigateNoKeepingFragment(mGIFF, getString(R.string.group_invite_friends), MyGroupsInviteFriendsFragment.class.getSimpleName());
				
				break;
			// user joined a group and the groups were refreshed
			case LOADER_REFRESH_GROUPS_JOIN:
				
				// The Bundle holds the JUST_JOINED origin, the completed-challenges string and
				// groupToPublish; the group name becomes the title of the next screen.
				Bundle args = (Bundle)msg.obj;
				Group group = (Group)args.getSerializable("group");

				if(groupActiveUsers != -1)
					args.putInt("membersCount", groupActiveUsers);
				
				MyGroupsInviteFriendsFragment mGMPF = new MyGroupsInviteFriendsFragment();
				mGMPF.setArguments(args);
				((NavDrawerActivity)getActivity()).navigateNoKeepingFragment(mGMPF, group.getName(), MyGroupsInviteFriendsFragment.class.getSimpleName());
				
				break;
			case LOADER_RETURNS:
				
				((NavDrawerActivity)getActivity()).navigateBackToMain();
				break;
			default:
				break;
			}
		}

	};
	
	@Override
	public void onDetach() {
		
		// The keyboard is hidden while getActivity() still returns the activity, which the lookup
		// of the input method service needs.
		clearKeyboard();
		
		super.onDetach();
	}
}
