/*
 * Shows a group's invite screen: the group's token code, a share chooser, a button leading to the
 * invite fragment, a list of completed challenges, and a bottom button that either returns to the
 * main screen or asks to leave the group. State comes from the fragment arguments read in
 * onCreate, and views are bound and wired in onCreateView, so arguments must be set before the
 * fragment is created. Leaving the group and ending a challenge run through the LoaderManager
 * under the ids LEAVE_GROUP and END_CHALLENGE. onLoadFinished destroys the loader, hides the
 * loading dialog, and then updates the stored user or swaps the buttons.
 */
package com.solrara.groundmiles.mygroups;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.BaseApplication;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.Challenge;
import com.solrara.groundmiles.model.Group;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.mygroups.challenges.data.CloseChallengeLoader;
import com.solrara.groundmiles.mygroups.data.AsynctaskLoaderLeaveGroup;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.GroupCorporativeDataDialog;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupsInviteFriendsFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<JSONObject> {

	/**
	 * Holds a GROUP_ORIGIN ordinal rather than the enum, read from the "groupOrigin" argument and
	 * compared against ordinal() throughout.
	 */
	private int groupOrigin;
	private Group group;
	private TextView tVGroupInfoUnits;
	/**
	 * Read from the "membersCount" argument, default 0, and shown in the action bar item.
	 */
	private int membersCount;
	/**
	 * Loader ids; onCreateLoader and onLoadFinished switch on these same values, so they must stay
	 * distinct.
	 */
	private static final int LEAVE_GROUP = 0;
	private static final int END_CHALLENGE = 1;
	/**
	 * Set only when the arguments hold "activeChallenge"; while null the end-challenge button
	 * stays hidden.
	 */
	private Challenge activeChallenge;
	/**
	 * Never null after initVars: it is an empty array when the argument is absent or fails to
	 * parse.
	 */
	private JSONArray completedChallenges;
	private LinearLayout lLGroupInviteChallenge;
	private ListView lVGroupInfo;
	private TextView tVGRGroupCode;
	private Button bGRGroupInviteShare;
	private Button bGRGroupInviteFacebook;
	private Button bGRGroupInviteDone;
	private Button bGRGroupInviteEnd;
	/**
	 * Built in initVars only when an activity is attached, then set on the list in initViews.
	 */
	ChallengesCompletedAdapter challengesAdapter;

	/**
	 * Only ordinals are used, so the int passed as "groupOrigin" must be the constant's ordinal,
	 * and reordering these constants changes those ints.
	 */
	public enum GROUP_ORIGIN {
		JUST_CREATED, ALREADY_JOINED, JUST_JOINED
	}

	/**
	 * Returns a fragment with no arguments; callers must attach a bundle with at least
	 * "groupOrigin" and "group" before onCreate, because initVars reads them unguarded.
	 */
	public static MyGroupsInviteFriendsFragment newInstance(String title) {
		MyGroupsInviteFriendsFragment frg = new MyGroupsInviteFriendsFragment();
		return frg;
	}

	public int getGroupOrigin() {
		return groupOrigin;
	}

	/**
	 * onCreate overwrites this from the arguments, so setting it before the fragment is created
	 * has no lasting effect.
	 */
	public void setGroupOrigin(int groupOrigin) {
		this.groupOrigin = groupOrigin;
	}

	public Group getGroup() {
		return this.group;
	}

	/**
	 * Like setGroupOrigin, replaced by the "group" argument in onCreate.
	 */
	public void setGroup(Group group) {
		this.group = group;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initVars must run first because the menu decision below depends on the groupOrigin it
		// reads.
		initVars();

		if (groupOrigin != GROUP_ORIGIN.JUST_CREATED.ordinal()) {
			setHasOptionsMenu(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The members item uses a custom action view, so its title and value are set on child
		// TextViews rather than on the MenuItem.
		inflater.inflate(R.menu.menu_my_activity, menu);
		View totalMembers = menu.findItem(R.id.menu_my_activity_total)
				.getActionView();
		TextView absMemebersTitle = (TextView) totalMembers
				.findViewById(R.id.absTotalTitle);
		absMemebersTitle.setText(getString(R.string.members));
		TextView absTotalMembersValue = (TextView) totalMembers
				.findViewById(R.id.absTotalValue);
		// Hidden but still taking up space for a just-created group; otherwise it shows the member
		// count.
		if (groupOrigin == GROUP_ORIGIN.JUST_CREATED.ordinal()) {
			totalMembers.setVisibility(View.INVISIBLE);
			totalMembers.setClickable(false);
		} else {
			totalMembers.setVisibility(View.VISIBLE);
			totalMembers.setClickable(true);
			// Concatenating with "" turns the count into text, so 3 becomes "3"; passing the int
			// alone would make setText treat it as a string resource id.
			absTotalMembersValue.setText("" + membersCount);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		// A tap on the member total is consumed with no action, so it never reaches the activity.
		case R.id.menu_my_activity_total:
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, because the container adds the returned view itself;
		// initViews must run before initListeners, which sets listeners on the buttons it finds.
		View v = inflater.inflate(R.layout.my_groups_invite_fragment, container,
				false);
		initViews(v);
		initListeners();

		return v;
	}

	/**
	 * Message 0 is sent by onLoadFinished after a successful leave and returns the activity to its
	 * main screen; any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	final Handler inviteGroupsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				((NavDrawerActivity) MyGroupsInviteFriendsFragment.this
						.getActivity()).navigateBackToMain();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Reads the arguments into fields; for a JUST_JOINED origin it also shows a welcome dialog:
	 * the group's corporate-data dialog when that data exists, otherwise a joined-success message.
	 */
	private void initVars() {
		Bundle args = getArguments();
		groupOrigin = args.getInt("groupOrigin");
		group = (Group) args.getSerializable("group");
		
		
		if(groupOrigin == GROUP_ORIGIN.JUST_JOINED.ordinal())	{
			if(this.group.getGroupCorporateData()!=null)	{
				if(getActivity()!=null){
					final GroupCorporativeDataDialog gCDD 	= new GroupCorporativeDataDialog(getActivity(), ((NavDrawerActivity) getActivity()).getImageLoader());
					gCDD.setDialogTitle(this.group.getGroupCorporateData().getTitle());
					gCDD.setDialogDescription(this.group.getGroupCorporateData().getMessage());
					gCDD.setDialogImageURL(this.group.getGroupCorporateData().getImageURL());
					// After the corporate dialog closes, a tutorial dialog appears only while the
					// boolean parameter is true (default false); the flag is then set to false, so
					// it shows at most once until it is set again.
					gCDD.setOnContinueClick(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							gCDD.dismiss();
							if(getActivity()!=null)	{
								boolean isCorporatedGroupShow = ((NavDrawerActivity)MyGroupsInviteFriendsFragment.this.getActivity()).getBooleanParameter(BupaGroundMilesApp.PARAMETERS.BOOL_CORPORATIVE_CARD_TUTORIAL_SHOW, false);
								if(isCorporatedGroupShow)	{
									final GroupCorporativeDataDialog tutorialDialog 	= new GroupCorporativeDataDialog(MyGroupsInviteFriendsFragment.this.getActivity(), ((NavDrawerActivity)MyGroupsInviteFriendsFragment.this.getActivity()).getImageLoader());
									tutorialDialog.setDialogTitle(MyGroupsInviteFriendsFragment.this.getString(R.string.corporate_group_tutorial_title));
									tutorialDialog.setDialogDescription(MyGroupsInviteFriendsFragment.this.getString(R.string.corporate_group_tutorial_description));
									tutorialDialog.setDialogImage(R.drawable.corporative_first_arrow);
									tutorialDialog.show();
									((NavDrawerActivity)MyGroupsInviteFriendsFragment.this.getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.BOOL_CORPORATIVE_CARD_TUTORIAL_SHOW,	false);
								}
							}
							
						}
					});
					gCDD.show();
				}
				
			}
			else	{
				// Falls back to the shared message dialog and adds the card image only when the
				// group has one.
				MessageDialog msgDialog = ((NavDrawerActivity) this.getActivity()).getMessageDialog();
				msgDialog.setMessage(this.getString(R.string.group_joined_success));
				msgDialog.setImageVisible(View.VISIBLE);
				if(this.group.getCc() != null)
					msgDialog.setCoorporativeCard(this.group.getCc(), ((NavDrawerActivity) this.getActivity()).getImageLoader());
				msgDialog.show();
			}
			
		}
		membersCount = args.getInt("membersCount", 0);
		if (args.containsKey("activeChallenge")) {
			activeChallenge = (Challenge) args.getSerializable("activeChallenge");
		}
		// Starts empty so the adapter always gets a non-null array; a parse failure resets it to
		// empty as well.
		this.completedChallenges = new JSONArray();
		if (args.containsKey("completedChallenges")) {
			try {
				completedChallenges = new JSONArray(args.getString("completedChallenges"));
			} catch (JSONException e) {
				this.completedChallenges = new JSONArray();
				e.printStackTrace();
			}
		}
		// Writes the normalised array back, so the argument is always a parseable JSON string,
		// "[]" when absent or invalid.
		args.putString("completedChallenges", completedChallenges.toString());
		if (getActivity() != null) {
			// When no unit type is stored yet, MILES is used and saved, so later screens read the
			// same default.
			Constants.DISTANCE_UNITS_TYPE metricType = (Constants.DISTANCE_UNITS_TYPE) ((BaseActivity) getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.METRIC_TYPE);
			if (metricType == null) {
				metricType = Constants.DISTANCE_UNITS_TYPE.MILES;
				((BaseActivity) getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.METRIC_TYPE, metricType);
			}
			challengesAdapter = new ChallengesCompletedAdapter(getActivity(), completedChallenges, metricType);
		}
	}

	private void initViews(View v) {
		lLGroupInviteChallenge = (LinearLayout) v.findViewById(R.id.lLGroupInviteChallenge);
		tVGroupInfoUnits = (TextView) v.findViewById(R.id.tVGroupInfoUnits);
		if(this.getActivity()!=null)	{
			// The unit label is shown in upper case and only when an activity is attached.
			tVGroupInfoUnits.setText(""+Util.getUnitMetricPlural(this.getActivity(), 4).toUpperCase());
		}
		
		bGRGroupInviteEnd = (Button) v.findViewById(R.id.bGRGroupInviteEnd);
		lVGroupInfo = (ListView) v.findViewById(R.id.lVGroupInfo);
		tVGRGroupCode = (TextView) v.findViewById(R.id.tVGRGroupCode);
		bGRGroupInviteDone = (Button) v.findViewById(R.id.bGRGroupInviteDone);
		bGRGroupInviteShare = (Button) v.findViewById(R.id.bGRGroupInviteShare);
		bGRGroupInviteFacebook = (Button) v.findViewById(R.id.bGRGroupInviteFacebook);
		// The stored user must be present; with no facebook id the invite button is disabled,
		// though it stays visible.
		User user = (User) ((BaseActivity) this.getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
		if (user.getFacebookId() == null) {
			bGRGroupInviteFacebook.setEnabled(false);
		}
		tVGRGroupCode.setText(group.getToken());
		// The bottom button reads "done" for a new group and "leave group" for both joined
		// origins.
		if (groupOrigin == GROUP_ORIGIN.JUST_CREATED.ordinal()) {
			bGRGroupInviteDone.setText(R.string.done);
		} else if (groupOrigin == GROUP_ORIGIN.ALREADY_JOINED.ordinal()
				|| groupOrigin == GROUP_ORIGIN.JUST_JOINED.ordinal()) {
			bGRGroupInviteDone.setText(R.string.group_leave_group);
			if (getActivity() != null) {
				// The leave button is hidden, keeping its space, for the one group whose id equals
				// the stored integer parameter; with the default -1, only a group whose id is -1
				// would match.
				int samsungGroupId = ((NavDrawerActivity) getActivity()).getIntegerParameter(BupaGroundMilesApp.PARAMETERS.INT_SAMSUNG_GROUP_ID, -1);
				if (group.getId() == samsungGroupId) {
					bGRGroupInviteDone.setVisibility(View.INVISIBLE);
				} else {
					bGRGroupInviteDone.setVisibility(View.VISIBLE);
				}
			}
		}
		// The end button appears only with a named active challenge and when the group's user id,
		// turned into text, equals the current user's id ignoring case, e.g. 42 and "42"; the done
		// button is then removed from the layout.
		if (group != null && activeChallenge != null && activeChallenge.getName() != null && new StringBuilder().append(group.getUsersId()).toString().equalsIgnoreCase(user.getId())) {
			bGRGroupInviteEnd.setVisibility(View.VISIBLE);
			bGRGroupInviteDone.setVisibility(View.GONE);
		} else {
			bGRGroupInviteEnd.setVisibility(View.GONE);
			bGRGroupInviteDone.setVisibility(View.VISIBLE);
			if (getActivity() != null) {
				int samsungGroupId = ((NavDrawerActivity) getActivity()).getIntegerParameter(BupaGroundMilesApp.PARAMETERS.INT_SAMSUNG_GROUP_ID, -1);
				if (group.getId() == samsungGroupId) {
					bGRGroupInviteDone.setVisibility(View.INVISIBLE);
				} else {
					bGRGroupInviteDone.setVisibility(View.VISIBLE);
				}
			}
		}
		// The challenge section shows whenever the group carries a user id other than -1.
		if (group != null && group.getUsersId() != -1) {
			lLGroupInviteChallenge.setVisibility(View.VISIBLE);
		} else {
			lLGroupInviteChallenge.setVisibility(View.INVISIBLE);
		}
		lVGroupInfo = (ListView) v.findViewById(R.id.lVGroupInfo);
		// Attaches the adapter built in onCreate; this runs after initVars, so the completed list
		// is already parsed.
		lVGroupInfo.setAdapter(challengesAdapter);
	}

	private void initListeners() {
		// Shares plain text through a chooser, filling the invite string with the group token and
		// the share link string.
		bGRGroupInviteShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
				String text = String.format(MyGroupsInviteFriendsFragment.this.getString(R.string.share_invite_friends),
						MyGroupsInviteFriendsFragment.this.group.getToken(),
						MyGroupsInviteFriendsFragment.this.getString(R.string.share_link));
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(sharingIntent, MyGroupsInviteFriendsFragment.this.getString(R.string.group_share_title)));
			}
		});
		bGRGroupInviteFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the invite fragment, passing the group token as "invite_code".
				Fragment frg = new MyGroupInviteFacebook();
				Bundle b = new Bundle();
				b.putString("invite_code", MyGroupsInviteFriendsFragment.this.group.getToken());
				frg.setArguments(b);
				((NavDrawerActivity) (MyGroupsInviteFriendsFragment.this.getActivity())).navigateLowLevelContentFragment(frg, getString(R.string.group_miles_invite_facebook_title),
						MyGroupInviteFacebook.class.getSimpleName());
			}
		});
		// For a new group the bottom button just returns to main; for joined groups it asks for
		// confirmation first.
		if (groupOrigin == GROUP_ORIGIN.JUST_CREATED.ordinal()) {
			bGRGroupInviteDone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((NavDrawerActivity) MyGroupsInviteFriendsFragment.this.getActivity()).navigateBackToMain();
				}
			});
		} else if (groupOrigin == GROUP_ORIGIN.ALREADY_JOINED.ordinal()
				|| groupOrigin == GROUP_ORIGIN.JUST_JOINED.ordinal()) {
			bGRGroupInviteDone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final MessageDialog messageDialog = ((NavDrawerActivity) MyGroupsInviteFriendsFragment.this
							.getActivity()).getMessageDialog();
					messageDialog
							.setMessage(MyGroupsInviteFriendsFragment.this
									.getString(R.string.group_confirm_leave_group));
					messageDialog.enableCancelButton(true);
					messageDialog
							.setOkButtonClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (MyGroupsInviteFriendsFragment.this
											.getActivity() != null) {
										// The user comes from the application object here, unlike
										// initViews, which reads it through the activity.
										User user = (User) ((BaseApplication) MyGroupsInviteFriendsFragment.this
												.getActivity()
												.getApplicationContext())
												.getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
										Bundle args = new Bundle();
										args.putString("userId", user.getId());
										args.putString("groupId",
												MyGroupsInviteFriendsFragment.this.group
														.getToken());
										((NavDrawerActivity) MyGroupsInviteFriendsFragment.this
												.getActivity())
												.showLoadingDialog();
										// initLoader can create a fresh loader on each confirm
										// because onLoadFinished destroys the loader after every
										// result; the confirmation dialog closes only after the
										// request starts.
										MyGroupsInviteFriendsFragment.this
												.getLoaderManager()
												.initLoader(
														MyGroupsInviteFriendsFragment.LEAVE_GROUP,
														args,
														MyGroupsInviteFriendsFragment.this);
										messageDialog.dismiss();
									}
								}
							});
					messageDialog.show();
				}
			});
		}

		// In this dialog the OK button, labelled cancel, only dismisses; the cancel-side button,
		// labelled with the end-challenge title, closes the challenge.
		bGRGroupInviteEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyGroupsInviteFriendsFragment.this.getActivity() != null) {
					((NavDrawerActivity) MyGroupsInviteFriendsFragment.this
							.getActivity()).dismissLoadingDialog();
					final MessageDialog confirmationDialog = ((NavDrawerActivity) MyGroupsInviteFriendsFragment.this
							.getActivity()).getMessageDialog();
					confirmationDialog
							.setMessage(MyGroupsInviteFriendsFragment.this
									.getString(R.string.challenge_end_dialog_body));
					confirmationDialog
							.setHeader(MyGroupsInviteFriendsFragment.this
									.getString(R.string.challenge_end_dialog_title));
					confirmationDialog
							.setOkButtonLabelMessage(MyGroupsInviteFriendsFragment.this
									.getString(R.string.dialog_cancel));
					confirmationDialog.setDismissable(true);
					confirmationDialog.enableCancelButton(true);
					confirmationDialog.setOkButtonClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							confirmationDialog.dismiss();
						}
					});
					confirmationDialog
							.setCancelButtonLabelMessage(MyGroupsInviteFriendsFragment.this
									.getString(R.string.challenge_end_dialog_title));
					confirmationDialog
							.setDismissButtonClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The close request is sent only when the app reports an
									// internet connection; otherwise a no-internet message
									// replaces the dialog.
									if (((BupaGroundMilesApp) MyGroupsInviteFriendsFragment.this
											.getActivity()
											.getApplicationContext())
											.isConnectedToInternet()) {
										User user = (User) ((BaseActivity) MyGroupsInviteFriendsFragment.this
												.getActivity())
												.getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
										Bundle args = new Bundle();
										// The numeric group id is sent as text, e.g. 17 becomes
										// "17", along with the user id.
										args.putString(
												"groupId", new StringBuilder().append(MyGroupsInviteFriendsFragment.this.group.getId()).toString());
										args.putString("userId", user.getId());
										((NavDrawerActivity) MyGroupsInviteFriendsFragment.this
												.getActivity())
												.showLoadingDialog();
										// restartLoader drops any running END_CHALLENGE loader and
										// starts a new one with these arguments.
										MyGroupsInviteFriendsFragment.this
												.getLoaderManager()
												.restartLoader(
														MyGroupsInviteFriendsFragment.END_CHALLENGE,
														args,
														MyGroupsInviteFriendsFragment.this);
										confirmationDialog.dismiss();
									} else {
										confirmationDialog.dismiss();
										MessageDialog msgDialog = ((NavDrawerActivity) MyGroupsInviteFriendsFragment.this
												.getActivity())
												.getMessageDialog();
										msgDialog
												.setMessage(MyGroupsInviteFriendsFragment.this
														.getString(R.string.no_internet));
										((NavDrawerActivity) MyGroupsInviteFriendsFragment.this
												.getActivity())
												.dismissLoadingDialog();
										msgDialog.show();
									}
								}
							});
					confirmationDialog.show();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			((NavDrawerActivity) getActivity()).getSupportActionBar()
					.setIcon(android.R.color.transparent);
		}
	}

	/**
	 * Builds the loader for each id: LEAVE_GROUP wraps the user id and the numeric group id in
	 * JSON, and END_CHALLENGE passes the bundle through unchanged.
	 */
	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		JSONObject jParams;
		switch (id) {
		case LEAVE_GROUP:
			try {

				jParams = new JSONObject()
						.put("userId", args.getString("userId"))
						.put("groupId", group.getId());
				AsynctaskLoaderLeaveGroup loader = new AsynctaskLoaderLeaveGroup(
						getActivity(), jParams);
				return loader;

			} catch (JSONException e) {
				// A JSON failure breaks out of the switch and null is returned, as it is for any
				// unknown id.
				e.printStackTrace();
			}
			break;
		case END_CHALLENGE:
			CloseChallengeLoader closeChallengeLoader = new CloseChallengeLoader(
					getActivity(), args);
			return closeChallengeLoader;
		}
		return null;
	}

	/**
	 * Destroying the loader first means the next leave or close request runs again instead of
	 * getting this cached result.
	 */
	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject responseData) {
		int id = loader.getId();
		getLoaderManager().destroyLoader(id);
		((NavDrawerActivity) getActivity()).dismissLoadingDialog();
		switch (id) {
		case LEAVE_GROUP:
			try {
				if (responseData != null) {
					// getInt throws when "responseErrorCode" is missing; the catch below shows the
					// same server error as a non-zero code or a null response.
					int status = responseData.getInt("responseErrorCode");
					if (status == 0) {

						User user = (User) ((BaseApplication) getActivity()
								.getApplicationContext())
								.getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
						ArrayList<Group> groups = user.getUserGroups();
						// Removes the left group from the stored user by id; the loop breaks right
						// after the removal, so the for-each never advances over the changed list.
						for (Group tempGroup : groups) {
							if (tempGroup.getId() == group.getId()) {
								groups.remove(tempGroup);
								break;
							}
						}
						// The user is saved back as a parameter so other screens see the reduced
						// group list.
						user.setUserGroups(groups);
						((NavDrawerActivity) getActivity())
								.setParameter(BupaGroundMilesApp.PARAMETERS.USER, user);
						// Navigation goes through the handler, which posts it as a message instead
						// of navigating inside this callback.
						inviteGroupsHandler.sendEmptyMessage(0);

					} else {
						MessageDialog msgDialog = ((NavDrawerActivity) getActivity())
								.getMessageDialog();
						msgDialog
								.setMessage(getString(R.string.error_message_group_server));
						msgDialog.show();
					}
				} else {
					MessageDialog msgDialog = ((NavDrawerActivity) getActivity())
							.getMessageDialog();
					msgDialog
							.setMessage(getString(R.string.error_message_group_server));
					msgDialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MessageDialog msgDialog = ((NavDrawerActivity) getActivity())
						.getMessageDialog();
				msgDialog.setMessage(getString(R.string.error_message_group_server));
				msgDialog.show();
			}
			break;
		case END_CHALLENGE:
			try {
				((NavDrawerActivity) getActivity()).dismissLoadingDialog();
				boolean closed = false;
				if (responseData != null) {
					int status = responseData.getInt("responseErrorCode");
					// Only a response code of 0 counts as closed; a null response or a non-zero
					// code shows the closing-challenge error.
					if (status == 0) {
						closed = true;
					} else {
						if (!closed) {
							MessageDialog msgDialog = ((NavDrawerActivity) getActivity())
									.getMessageDialog();
							msgDialog
									.setMessage(getString(R.string.error_message_closing_challenge));
							msgDialog.show();
						}

					}
				} else {
					if (!closed) {
						MessageDialog msgDialog = ((NavDrawerActivity) getActivity())
								.getMessageDialog();
						msgDialog
								.setMessage(getString(R.string.error_message_closing_challenge));
						msgDialog.show();
					}

				}

				// On success the end button is removed, the done button returns, and the activity
				// is told which group's challenge ended.
				if (closed) {
					bGRGroupInviteEnd.setVisibility(View.GONE);
					bGRGroupInviteDone.setVisibility(View.VISIBLE);
					((NavDrawerActivity) getActivity()).endChallengeMyGroupMyMilesFragment(group);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				MessageDialog msgDialog = ((NavDrawerActivity) getActivity())
						.getMessageDialog();
				msgDialog
						.setMessage(getString(R.string.error_message_closing_challenge));
				msgDialog.show();
			}
			break;
		}
	}

	/**
	 * Nothing here keeps a reference to loader data, so there is nothing to release on reset.
	 */
	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {

	}

}
