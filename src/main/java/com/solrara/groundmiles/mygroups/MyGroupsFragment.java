/*
 * Shows the signed-in user's groups in a paged view, with the current group's name above it, or
 * one of two empty-state panels when there are none. The first list comes from the user object
 * stored as an activity parameter. loadGroups starts a loader, and onLoadFinished turns its JSON
 * reply into a new list, writes that list back into the stored user and sends message 0 to
 * myGroupsHandler, which refreshes the adapter and panels. The groups field is shared by the page
 * listener, the handler and updateAdapter, so each reads whichever list was assigned last. An
 * optional "targetGroupID" argument makes the first refresh that finds that group open it once.
 */
package com.solrara.groundmiles.mygroups;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.BaseApplication;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.Group;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.mygroups.data.AsynctaskLoaderGetUserGroups;
import com.solrara.groundmiles.mygroups.utils.PagerContainer;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.TrackingUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupsFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<JSONObject>, View.OnClickListener {

	/**
	 * Sets no arguments, so targetGroupID stays -1 unless arguments are attached before onCreate.
	 */
	public static MyGroupsFragment newInstance(String title) {
		MyGroupsFragment f = new MyGroupsFragment();
		return f;
	}

	/**
	 * Loader id used both to build the groups loader in onCreateLoader and to route its result in
	 * onLoadFinished.
	 */
	public static final int GET_GROUPS = 0;
	
	private ArrayList<Group> groups;
	private PagerContainer pCMyGroups;
	private TextView tVGroupName;	
	private MyGroupsPagerAdapter mAdapter;
	private RelativeLayout rLWithGroups, rLWithoutGroups, rLWithSamsungGroups;
    /**
     * -1 means there is no group to open. Any other value is a group id that the handler uses once
     * and then clears.
     */
    private int targetGroupID = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
		// Runs before onCreateView, so groups is already set when initViews builds the adapter
		// from it.
		initVars();		
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_no_groups, menu);
        final Menu m = menu;
        final MenuItem item = menu.findItem(R.id.create_join_group);
        // The item uses a custom action view, so its clicks are forwarded through
        // performIdentifierAction with the item's id to reach onOptionsItemSelected.
        final View view = item.getActionView();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m.performIdentifierAction(item.getItemId(), 0);
            }
        });
        // While the navigation drawer is open, the item is hidden and its view is not clickable.
        item.setVisible(!((NavDrawerActivity) getActivity()).isDrawerOpened());
        view.setClickable(!((NavDrawerActivity) getActivity()).isDrawerOpened());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
        case R.id.create_join_group:

            ((NavDrawerActivity)getActivity()).navigateLowLevelContentFragment(new MyGroupsCreateOrJoinFragment(),
            		getString(R.string.group_create_or_join_a_group_title),
            		MyGroupsCreateOrJoinFragment.class.getSimpleName());

		    result = true;
		    break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;		
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			
		View v = inflater.inflate(R.layout.my_groups_fragment, container, false);
		
		initViews(v);
		initListeners();		
		
		return v;
	}	
	
	private void initVars(){
			
		// A User must already be stored under this key, or the next line throws a
		// NullPointerException.
		User user = (User) ((BaseActivity) getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
		groups = user.getUserGroups();
		((NavDrawerActivity)getActivity()).showLoadingDialog();
		// Offline: clear the loading dialog and show the offline error, using whichever host
		// activity type supplies the dialog.
		if (!((BaseApplication)getActivity().getApplicationContext()).isConnectedToInternet()) {
			((NavDrawerActivity)getActivity()).dismissLoadingDialog();
			MessageDialog msgDialog = null;
			if (getActivity() instanceof NavDrawerActivity)
				msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
			else if (getActivity() instanceof InitActivity)
				msgDialog = ((InitActivity)getActivity()).getMessageDialog();
			
			msgDialog.setMessage(getString(R.string.error_message_group_offline));
			msgDialog.show();
		} else {
			((NavDrawerActivity)getActivity()).saveAndUploadProgressBroadcast(true);
		}
        // The target id is read only when the key is present in the arguments.
        if (getArguments() != null && getArguments().containsKey("targetGroupID")) {
            targetGroupID = getArguments().getInt("targetGroupID");
        }
	}
	
	private void initViews(View v){

        ((NavDrawerActivity) getActivity()).leaveCurrentChatRoom();
		((NavDrawerActivity)getActivity()).setAbsTitleText(getString(R.string.group_my_groups));
		pCMyGroups = (PagerContainer) v.findViewById(R.id.pCMyGroups); 
		// The adapter starts over the stored list; later refreshes replace its data through
		// setData.
		mAdapter = new MyGroupsPagerAdapter(getActivity(), groups);
		pCMyGroups.setAdapter(mAdapter);
		tVGroupName = (TextView)v.findViewById(R.id.tVGroupName);
		rLWithGroups = (RelativeLayout)v.findViewById(R.id.rLWithGroups);
		rLWithoutGroups = (RelativeLayout)v.findViewById(R.id.rLWithoutGroups);
		rLWithSamsungGroups = (RelativeLayout)v.findViewById(R.id.rLWithSamsungGroups);
		// Exactly one of the three panels is visible at a time. With groups, the label shows the
		// first name because the pager starts on page 0.
		if(groups.size() > 0){
			tVGroupName.setText(groups.get(0).getName());
			rLWithGroups.setVisibility(View.VISIBLE);				
			rLWithoutGroups.setVisibility(View.GONE);					
			rLWithSamsungGroups.setVisibility(View.GONE);	
		}else{
			boolean isSamsungUser = false;
			if (getActivity() != null)
				isSamsungUser = ((NavDrawerActivity)getActivity()).getBooleanParameter(BupaGroundMilesApp.PARAMETERS.BOOL_IS_SAMSUMG_FLAG, false);
			if(isSamsungUser){
				rLWithGroups.setVisibility(View.GONE);				
				rLWithSamsungGroups.setVisibility(View.VISIBLE);					
				rLWithoutGroups.setVisibility(View.GONE);	
			}else{
				rLWithGroups.setVisibility(View.GONE);				
				rLWithoutGroups.setVisibility(View.VISIBLE);					
				rLWithSamsungGroups.setVisibility(View.GONE);	
			}
		}
	}
	
	private void initListeners(){
		pCMyGroups.setOnPageSelectedListener(new PagerContainer.OnPageSelected() {
			@Override
			public void onPageSelected(int position) {
				// The position indexes groups directly, so groups and the adapter's data must hold
				// the same list in the same order.
				tVGroupName.setText(groups.get(position).getName());					
			}
		});
		
	}
		


	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		// Only GET_GROUPS builds a loader, and args must carry "userId" as loadGroups supplies it.
		// Any other id returns null.
		switch (id) {
		case GET_GROUPS:
			try {
				JSONObject jParams = new JSONObject()
					.put("userId", args.getString("userId"));
				return new AsynctaskLoaderGetUserGroups(getActivity(), jParams);
			}
			catch (JSONException e) {
				e.printStackTrace();				
			}

		default:
			break;
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader,
			JSONObject responseData) {
		((NavDrawerActivity)getActivity()).dismissLoadingDialog();
		final int id = loader.getId();
		// Destroying the finished loader stops its result from being delivered to this callback
		// again later.
		getLoaderManager().destroyLoader(loader.getId());
		switch (id) {
		case GET_GROUPS:
			try {
				// Code 0 replaces the list and code 7 empties it. A null reply or any other code
				// changes nothing and sends no message.
				if (responseData != null && responseData.getInt("responseErrorCode") == 0) {
						// getInt throws JSONException when the key is absent, which leads to the
						// server error dialog below.
						int samsungGroupId = responseData.getInt("samsunGroupId");
						
						if (getActivity() != null)
							((NavDrawerActivity)getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.INT_SAMSUNG_GROUP_ID, samsungGroupId);
						
						if (mAdapter != null)
							mAdapter.setSamsungGroupId(samsungGroupId);
							
						// Only the field changes here; the adapter and views are updated when the
						// handler processes message 0.
						groups = Group.parseUserGroupsInfo(responseData.getJSONArray("data"));
						User user = (User) ((BaseApplication)getActivity().getApplicationContext()).getSerializableParameter(
								BupaGroundMilesApp.PARAMETERS.USER);
						user.setUserGroups(groups);
						// The stored user is replaced through a post to the main looper, so it
						// happens after this callback returns.
						updateUser(user);
						myGroupsHandler.sendEmptyMessage(0);	
				} else if (responseData != null && responseData.getInt("responseErrorCode") == 7) {
					// Error code 7: the user's group list is reset to empty
					groups = new ArrayList<Group>();
					User user = (User) ((BaseApplication)getActivity().getApplicationContext()).getSerializableParameter(
							BupaGroundMilesApp.PARAMETERS.USER);
					user.setUserGroups(groups);
					updateUser(user);
					myGroupsHandler.sendEmptyMessage(0);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed or incomplete replies all show the same server error message.
				MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
				msgDialog.setMessage(getString(R.string.error_message_group_server));
				msgDialog.show();
			}
			break;

		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	final Handler myGroupsHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				mAdapter.setData(groups);
				if(groups.size() > 0){
					// The index is clamped to the new list. For example, if the pager was on page
					// 4 and only 3 groups remain, the label shows index 2.
					tVGroupName.setText(groups.get(Math.min(pCMyGroups.getCurrentItem(), groups.size() - 1)).getName());					
					rLWithGroups.setVisibility(View.VISIBLE);				
					rLWithoutGroups.setVisibility(View.GONE);					
					rLWithSamsungGroups.setVisibility(View.GONE);					
					// Setting the adapter again makes the pager rebuild its pages from the new
					// data.
					pCMyGroups.setAdapter(mAdapter);
                    if (targetGroupID != -1) {

                        // A linear search stops at the first group whose id matches; foundPosition
                        // stays -1 when none does.
                        int foundPosition = -1;
                        int currentPosition = 0;
                        for (Group currentGroup : groups) {
                            if (currentGroup.getId() == targetGroupID) {
                                foundPosition = currentPosition;
                                break;
                            }
                            currentPosition++;
                        }
                        // The target is cleared before navigating, so later refreshes do not open
                        // the same group again.
                        targetGroupID = -1;
                        if (foundPosition != -1) {
                            // The pager moves to the found page, then the detail screen opens with
                            // that group under the "group" key.
                            pCMyGroups.setCurrentChildren(foundPosition);
                            Bundle args = new Bundle();
                            Group group = groups.get(foundPosition);
                            args.putSerializable("group", group);
                            MyGroupMilesPagerFragment mGMPF = new MyGroupMilesPagerFragment();
                            mGMPF.setArguments(args);
                            // getActivity is null once the fragment is detached, so navigation is
                            // skipped in that case.
                            if (getActivity() != null)
                                ((NavDrawerActivity) getActivity()).navigateLowLevelContentFragment(mGMPF, group.getName(),
                                        MyGroupMilesPagerFragment.class.getSimpleName());
                        }
                    }
				}else{
					rLWithGroups.setVisibility(View.GONE);					
					rLWithSamsungGroups.setVisibility(View.GONE);					
					rLWithoutGroups.setVisibility(View.VISIBLE);					
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	private void updateUser(final User user){
		// Posting to the activity's main looper keeps the parameter write on the UI thread.
		Handler h = new Handler(getActivity().getMainLooper()); 
		h.post(new Runnable() { 
			@Override 
			public void run() { 
				((NavDrawerActivity)getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.USER, user);
			} 
		}); 
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {	
	}
	
	/**
	 * Rebuilds the list from the user currently stored in the activity, for callers that changed
	 * it elsewhere.
	 */
	public void updateAdapter(){
		// Does nothing until onCreateView has created the adapter.
		if (mAdapter != null) {
			User user = (User) ((BaseActivity) getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
			groups = user.getUserGroups();
			mAdapter.setData(groups);
			if(groups.size() > 0){
				rLWithGroups.setVisibility(View.VISIBLE);				
				rLWithoutGroups.setVisibility(View.GONE);
				pCMyGroups.setAdapter(mAdapter);			
			}else{
				rLWithGroups.setVisibility(View.GONE);				
				rLWithoutGroups.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics events are recorded on every resume, not only on the first display.
		TrackingUtils.GoogleAnalyticsTracker(getActivity(),	R.string.ga_category_ui, R.string.ga_action_ui_section, R.string.ga_label_ui_section_my_groups);
		TrackingUtils.GoogleAnalyticsScreen(getActivity(), R.string.ga_screen_my_groups);
		TrackingUtils.FlurryTrackEvent(getActivity(), R.string.ga_label_ui_section_my_groups);
        if (getActivity() != null)
            ((NavDrawerActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.app_icon);
	}
	
	public void loadGroups(){
		User user = (User) ((BaseActivity) getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
		Bundle args = new Bundle();
		args.putString("userId", user.getId());
		// restartLoader drops any running loader with this id and starts a new one, so each call
		// fetches fresh data.
		getLoaderManager().restartLoader(GET_GROUPS, args, this);
	}
}
