/*
 * Drives the main screen against a local back end, covering the group list, making and joining
 * groups by code, company groups and their drawer row, a group's page with its members and
 * challenges, sharing and leaving, and Facebook invites. Each test signs its users up and seeds
 * groups, walks and challenges through the app's own web-service classes. It then works the real
 * views through the drawer, the options menu and dialogs. Every screen change is followed by
 * idling or a wait before views are read. Facebook's static session is the only state reset after
 * each test.
 */
package com.solrara.groundmiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.login.data.WSLogin;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.myactivity.data.WSActivityData;
import com.solrara.groundmiles.mygroups.MyGroupsFragment;
import com.solrara.groundmiles.mygroups.challenges.data.WSChallenge;
import com.solrara.groundmiles.mygroups.MyGroupsInviteFriendsFragment;
import com.solrara.groundmiles.mygroups.data.WSMyGroups;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.settings.SettingsFragment;
import com.solrara.groundmiles.sidebar.SideBarDescriptionFragment;
import com.solrara.groundmiles.util.DateUtils;
import com.solrara.groundmiles.util.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group and challenge jobs, and the company side bar. */
public class GroupJobsTest extends AppTest {

	/**
	 * Session holds static values, so the active session, signed-in user and friend list are
	 * cleared after every test; otherwise the Facebook user set up by one test would still be
	 * there in the next.
	 */
	@After
	public void signOutOfFacebook() {
		Session.setActiveSession(null);
		Session.setSignedInUser(null);
		Session.setFriends(null);
	}

	/**
	 * Signs a new user up (through Facebook when fbId is set), stores it as after a login and opens the main screen with its step
	 * service, once the upload it starts with has refreshed the side bar.
	 */
	private static NavDrawerActivity mainScreen(String name, String fbId) throws Exception {
		// The login info is stored before the activity is built, so the activity starts as for a
		// user who is already signed in.
		User.parseLoginUserInfo(RuntimeEnvironment.getApplication(), signUp(name, fbId));
		ActivityController<NavDrawerActivity> controller = Robolectric.buildActivity(NavDrawerActivity.class).create().start().postCreate(null);
		// Robolectric records a started service without running it, so the service the activity
		// asked for is taken from the application and created and started here by hand; it runs
		// the start-up upload that the wait below depends on.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(shadowOf(service).getIntentClass().asSubclass(Service.class), service).create().startCommand(0, 0);
		// The screen is resumed and made visible only after the service has run, so drawer rows
		// and the content frame have views to click and read.
		controller.resume().visible();
		// The wait ends once any sent broadcast carries the side-bar update action, which is how
		// the test knows the start-up upload has finished.
		AppRun.waitFor("the start-up upload", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(sent -> NavDrawerActivity.SIDE_BAR_UPDATE.equals(sent.getAction())));
		return controller.get();
	}

	private static NavDrawerActivity mainScreen(String name) throws Exception {
		// A plain email sign-up, with no Facebook id.
		return mainScreen(name, null);
	}

	/** Signs a user up (through Facebook when fbId is set); the back end's account. */
	private static JSONObject signUp(String name, String fbId) throws Exception {
		AppRun.startBackEnd();
		JSONObject account = new JSONObject().put("email", name + ".groups@example.com").put("first_name", name).put("last_name", "Walker");
		WSLogin ws = new WSLogin(RuntimeEnvironment.getApplication());
		// Email accounts carry the MD5 of a fixed password, while Facebook accounts carry fb_id
		// instead; either way only the data object of the answer is returned, which holds the new
		// user's id.
		return (fbId == null ? ws.createUser(account.put("password", Util.md5("walk1234"))) : ws.createUserFromFacebook(account.put("fb_id", fbId)))
				.getJSONObject("data");
	}

	private static Fragment content(NavDrawerActivity activity) {
		// Null while nothing is in the content frame; callers test it with instanceof, which is
		// false for null.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void drawer(NavDrawerActivity activity, int row) {
		// getChildAt only returns rows that have views, so the row must be on screen;
		// performItemClick goes through the list's item listener as a tap would, and idle(0) runs
		// the fragment change it posts.
		ListView list = (ListView) activity.findViewById(R.id.drawer_list);
		list.performItemClick(list.getChildAt(row), row, row);
		AppRun.idle(0);
	}

	@Test
	public void listMyGroups() throws Exception {
		NavDrawerActivity activity = mainScreen("lister");
		String userId = User.getActiveUser(activity).getId();
		WSMyGroups ws = new WSMyGroups(activity);
		// Both groups are made through the web service before the drawer opens, so My groups loads
		// them together.
		ws.createGroup(new JSONObject().put("userId", userId).put("groupName", "Morning walkers"));
		ws.createGroup(new JSONObject().put("userId", userId).put("groupName", "Lunch striders"));
		// Drawer row 3 opens My groups.
		drawer(activity, 3);
		// The with-groups layout may not exist until the fragment's view is made, so it is checked
		// for null before its visibility is read.
		AppRun.waitFor("the groups", () -> activity.findViewById(R.id.rLWithGroups) != null
				&& activity.findViewById(R.id.rLWithGroups).getVisibility() == View.VISIBLE);
		assertEquals("Morning walkers", text(activity, R.id.tVGroupName));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vPMyGroups);
		assertEquals(2, pager.getAdapter().getCount());
		// Moving to the second page brings up the second group's name.
		pager.setCurrentItem(1);
		assertEquals("Lunch striders", text(activity, R.id.tVGroupName));
	}

	@Test
	public void createAGroup() throws Exception {
		NavDrawerActivity activity = mainScreen("creator");
		drawer(activity, 3);
		// The create-or-join screen is reached from the options menu of My groups; clickMenuItem
		// returns false if the item wasn't handled.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.create_join_group));
		AppRun.idle(0);
		// Length is checked before any request: "Walk" has 4 characters and the long name 1 + 6 ×
		// 8 + 2 = 51, and both are rejected, while "Walks", at 5, passes.
		assertEquals(activity.getString(R.string.error_message_group_wrong_length_name), create(activity, "Walk"));
		assertEquals(activity.getString(R.string.error_message_group_wrong_length_name), create(activity, "W" + "alkers".repeat(8) + "!!"));
		// An @ in the name is rejected with its own message.
		assertEquals(activity.getString(R.string.error_message_group_contains_at), create(activity, "walk@work"));
		// Null means no message dialog was on screen, so the name was taken and the app went on to
		// the invite screen.
		assertEquals(null, create(activity, "Walks"));
		AppRun.waitFor("the invite screen", () -> content(activity) instanceof MyGroupsInviteFriendsFragment);
		// The back end is asked directly, so the check covers the stored group and not just the
		// screen; its token must match the code shown on the invite screen.
		JSONObject groups = new WSMyGroups(activity).getUserGroups(new JSONObject().put("userId", User.getActiveUser(activity).getId()));
		JSONObject group = groups.getJSONArray("data").getJSONObject(0);
		assertEquals("Walks", group.getString("group_name"));
		assertEquals(group.getString("group_token"), text(activity, R.id.tVGRGroupCode));
	}

	@Test
	public void backFromANewGroupLeavesMyGroupsAloneThenGroupInfoOpens() throws Exception {
		NavDrawerActivity activity = mainScreen("founder");
		drawer(activity, 3);
		shadowOf(activity).clickMenuItem(R.id.create_join_group);
		AppRun.idle(0);
		create(activity, "Founders");
		AppRun.waitFor("the invite screen", () -> content(activity) instanceof MyGroupsInviteFriendsFragment);
		// Back from the invite screen of a new group must return to My groups.
		activity.onBackPressed();
		AppRun.idle(0);
		assertTrue(content(activity) instanceof MyGroupsFragment);
		// A child count of 1 shows that no old fragment view was left stacked in the frame.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount());
		// Group info then opens from the group page's menu, and again the frame holds one view.
		openGroup(activity);
		shadowOf(activity).clickMenuItem(R.id.more_group);
		AppRun.idle(0);
		assertTrue(content(activity) instanceof MyGroupsInviteFriendsFragment);
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount());
	}

	@Test
	public void joinAGroupByCode() throws Exception {
		// The host's group is made before the joiner signs up, so its token belongs to a group the
		// joiner is not in, while own is a group the joiner created.
		String token = groupOf(otherUser("host"), "Park runners").getString("token");
		NavDrawerActivity activity = mainScreen("joiner");
		String own = groupOf(User.getActiveUser(activity).getId(), "My own group").getString("token");
		drawer(activity, 3);
		shadowOf(activity).clickMenuItem(R.id.create_join_group);
		AppRun.idle(0);
		((EditText) activity.findViewById(R.id.eTMyGroupCreateOrJoinJoin)).setText("abc");
		// A three-letter code leaves Join disabled.
		assertFalse(activity.findViewById(R.id.bGroupsCreateOrJoinJoin).isEnabled());
		assertEquals(activity.getString(R.string.error_message_group_wrong_code), join(activity, "nocode"));
		assertEquals(activity.getString(R.string.error_message_group_already_member), join(activity, own));
		// The token is typed in lower case and still accepted; the invite screen then shows it as
		// the back end stored it.
		assertEquals(activity.getString(R.string.group_joined_success), join(activity, token.toLowerCase()));
		assertTrue(content(activity) instanceof MyGroupsInviteFriendsFragment);
		assertEquals(token, text(activity, R.id.tVGRGroupCode));
		// Two groups: the joiner's own and the host's.
		assertEquals(2, User.getActiveUser(activity).getUserGroups().size());
	}

	@Test
	public void joiningACompanyGroupShowsItsDataDialogOrItsCard() throws Exception {
		NavDrawerActivity activity = mainScreen("employee");
		drawer(activity, 3);
		shadowOf(activity).clickMenuItem(R.id.create_join_group);
		AppRun.idle(0);
		// join returns the message dialog's text, which for this company code holds the company's
		// welcome.
		assertTrue(join(activity, "GLOBX2").contains("Welcome to Globex steppers"));

		drawer(activity, 3);
		shadowOf(activity).clickMenuItem(R.id.create_join_group);
		AppRun.idle(0);
		((EditText) activity.findViewById(R.id.eTMyGroupCreateOrJoinJoin)).setText("ACME01");
		// This code brings up a badge-style dialog instead of the message dialog, so join() can't
		// be used here, because it waits for the message title.
		activity.findViewById(R.id.bGroupsCreateOrJoinJoin).performClick();
		AppRun.waitFor("the company's dialog", () -> AppRun.shownDialog() != null && AppRun.shownDialog().findViewById(R.id.bBadgeShare) != null);
		assertEquals("Welcome to Acme walkers", text(AppRun.shownDialog(), R.id.tVBadgeTitle));
		// The share button leads to the company-card tutorial dialog and turns off the flag that
		// shows it; the default of true makes the check fail if the flag was never stored.
		AppRun.clickInDialog(R.id.bBadgeShare);
		assertEquals(activity.getString(R.string.corporate_group_tutorial_title), text(AppRun.shownDialog(), R.id.tVBadgeTitle));
		assertFalse(activity.getBooleanParameter(BupaGroundMilesApp.PARAMETERS.BOOL_CORPORATIVE_CARD_TUTORIAL_SHOW, true));
	}

	@Test
	public void theCompanySideBar() throws Exception {
		NavDrawerActivity activity = mainScreen("staffer");
		// The same list object is read again after its rows change.
		ListView list = (ListView) activity.findViewById(R.id.drawer_list);
		// With no company group, row 5 is Settings and is marked checked.
		drawer(activity, 5);
		assertTrue(content(activity) instanceof SettingsFragment);
		assertEquals(5, list.getCheckedItemPosition());

		// The join goes straight to the back end; the test then opens My groups and waits until
		// the drawer list holds 7 rows, by which point the company row is there.
		new WSMyGroups(activity).joinGroup(new JSONObject().put("token", "ACME01").put("userId", User.getActiveUser(activity).getId()));
		drawer(activity, 3);
		AppRun.waitFor("the company row", () -> list.getAdapter().getCount() == 7);
		// With the company row in place, row 5 opens the company's description page, and Settings
		// moves to row 6.
		drawer(activity, 5);
		assertTrue(content(activity) instanceof SideBarDescriptionFragment);
		assertEquals("Acme Health", text(activity, R.id.absTitle));
		assertEquals(5, list.getCheckedItemPosition());
		assertEquals("Walk with Acme", text(activity, R.id.tVBadgeTitle));
		assertTrue(text(activity, R.id.tVBadgeDescription).startsWith("Every step you log"));
		TextView button = (TextView) activity.findViewById(R.id.vBadgeButonCenter);
		assertEquals("Find out more", button.getText().toString());
		// The button starts an ACTION_VIEW whose address carries the company id.
		button.performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:8765/company?company_id=1", view.getDataString());

		drawer(activity, 6);
		assertTrue(content(activity) instanceof SettingsFragment);
		assertEquals(6, list.getCheckedItemPosition());
	}

	@Test
	public void openAGroup() throws Exception {
		String pal = otherUser("pal");
		// pal walks 2500 m today, before the leader signs up, so the group's totals include it
		// from the first load.
		walk(pal, 2500);
		NavDrawerActivity activity = mainScreen("leader");
		// With kilometres set, 2500 m reads as 2.5 and the labels say kilometers.
		activity.setParameter(BupaGroundMilesApp.PARAMETERS.METRIC_TYPE, Constants.DISTANCE_UNITS_TYPE.KILOMETERS);
		JSONObject group = groupOf(User.getActiveUser(activity).getId(), "Hill walkers");
		// pal joins the leader's group through the web service.
		new WSMyGroups(activity).joinGroup(new JSONObject().put("token", group.getString("token")).put("userId", pal));
		openGroup(activity);

		assertEquals("2.5", text(activity, R.id.tVMyGroupMilesTotal));
		assertEquals(activity.getString(R.string.g3_my_group_miles_today, "kilometers").toUpperCase(), text(activity, R.id.tVMyGroupMilesLabel));
		ListView members = (ListView) activity.findViewById(R.id.lVMyGroupMilesMembers);
		assertEquals(2, members.getAdapter().getCount());
		View first = members.getAdapter().getView(0, null, members);
		// A member row shows the first name and the initial of the last name Walker.
		assertEquals("pal W", text(first, R.id.tVGroupMemberName));
		assertEquals("2.5", text(first, R.id.tVGroupMemberMiles));
		// The group's creator sees the start-challenge button.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bMyGroupMilesStartChallenge).getVisibility());

		// Switching to total changes the label; with only one day walked, the figure is still 2.5.
		activity.findViewById(R.id.rBMyGroupMilesTypeTotal).performClick();
		AppRun.idle(0);
		assertEquals(activity.getString(R.string.g3_my_group_miles_total, "kilometers").toUpperCase(), text(activity, R.id.tVMyGroupMilesLabel));
		assertEquals("2.5", text(activity, R.id.tVMyGroupMilesTotal));

		// The challenge is made through the web service and the page is reopened to load it; the
		// day/total switch is then hidden and the challenge's name and per-member distance are
		// shown.
		new WSChallenge(activity).createChallenge(group.getString("id"), User.getActiveUser(activity).getId(), "3");
		openGroup(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.rGMyGroupMilesTypeContainer).getVisibility());
		assertEquals("Individual 10 km\n" + activity.getString(R.string.challenge_individual_challenge), text(activity, R.id.tVMyGroupMilesChallengeName));
		assertEquals("10 kilometers each", text(activity, R.id.tVMyGroupMilesChallengeDistance));
		assertEquals(2, ((ListView) activity.findViewById(R.id.lVMyGroupMilesMembers)).getAdapter().getCount());
	}

	@Test
	public void startAChallengeThenEndIt() throws Exception {
		String pal = otherUser("mate");
		// 60000 m is 60 km (80000 steps), more than the 50 km group challenge picked below, so
		// that challenge is complete as soon as it starts.
		walk(pal, 60000);
		NavDrawerActivity activity = mainScreen("captain");
		activity.setParameter(BupaGroundMilesApp.PARAMETERS.METRIC_TYPE, Constants.DISTANCE_UNITS_TYPE.KILOMETERS);
		JSONObject group = groupOf(User.getActiveUser(activity).getId(), "Canal walkers");
		new WSMyGroups(activity).joinGroup(new JSONObject().put("token", group.getString("token")).put("userId", pal));
		openGroup(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rGMyGroupMilesTypeContainer).getVisibility());

		activity.findViewById(R.id.bMyGroupMilesStartChallenge).performClick();
		// The first row of the first dialog leads to a second dialog titled Group miles, whose
		// first row starts a 50 km group challenge.
		chooseInDialog(0);
		assertEquals("Group miles", text(AppRun.shownDialog(), R.id.tVDialogChallengeTitle));
		chooseInDialog(0);
		AppRun.waitFor("the challenge", () -> activity.findViewById(R.id.lLMyGroupMilesChallenge).getVisibility() == View.VISIBLE);
		assertEquals("Group 50 km\n" + activity.getString(R.string.challenge_group_challenge), text(activity, R.id.tVMyGroupMilesChallengeName));
		// The distance line sets the group's total against the goal, 60 of 50.
		assertEquals("60 of 50 kilometers", text(activity, R.id.tVMyGroupMilesChallengeDistance));
		assertEquals(View.GONE, activity.findViewById(R.id.rGMyGroupMilesTypeContainer).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bMyGroupMilesStartChallenge).getVisibility());
		assertEquals(2, ((ListView) activity.findViewById(R.id.lVMyGroupMilesMembers)).getAdapter().getCount());
		// Completion brings up a notice headed with the group's name; it is closed before the menu
		// is used.
		AppRun.waitFor("the notice of the completed challenge", () -> notice() != null);
		assertEquals("Canal walkers", text(notice(), R.id.tVChallengeHeader));
		notice().findViewById(R.id.bGMessageDialogCancel).performClick();

		// Group info lists completed challenges; the finished one shows its goal, 50.0, not the 60
		// walked.
		shadowOf(activity).clickMenuItem(R.id.more_group);
		AppRun.idle(0);
		ListView completed = (ListView) activity.findViewById(R.id.lVGroupInfo);
		assertEquals(1, completed.getAdapter().getCount());
		View row = completed.getAdapter().getView(0, null, completed);
		assertEquals("Group 50 km", text(row, R.id.tVGroupMemberName));
		assertEquals("50.0", text(row, R.id.tVGroupMemberMiles));
		// While a challenge runs, the done/leave button is hidden and the end button is shown.
		assertEquals(View.GONE, activity.findViewById(R.id.bGRGroupInviteDone).getVisibility());
		activity.findViewById(R.id.bGRGroupInviteEnd).performClick();
		AppRun.idle(0);
		// The dialog button with the cancel id is pressed, and the wait below then finds the end
		// button hidden.
		AppRun.clickInDialog(R.id.bGMessageDialogCancel);
		AppRun.waitFor("the challenge's end", () -> activity.findViewById(R.id.bGRGroupInviteEnd).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bGRGroupInviteDone).getVisibility());
		// The back end is asked for the group's challenges by its numeric id, and must answer with
		// error code 6.
		JSONObject challenge = new WSMyGroups(activity).getGroupChallenges(new JSONObject().put("groupId", group.getInt("id")));
		assertEquals(6, challenge.getInt("responseErrorCode"));

		// Back returns to the group page, which no longer shows a challenge and offers Start
		// again.
		activity.onBackPressed();
		AppRun.idle(0);
		assertEquals(View.GONE, activity.findViewById(R.id.lLMyGroupMilesChallenge).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bMyGroupMilesStartChallenge).getVisibility());
	}

	@Test
	public void shareTheGroupCodeThenLeaveTheGroup() throws Exception {
		// The guide creates the group, so the rambler who joins is only a member.
		String token = groupOf(otherUser("guide"), "River walkers").getString("token");
		NavDrawerActivity activity = mainScreen("rambler");
		new WSMyGroups(activity).joinGroup(new JSONObject().put("token", token).put("userId", User.getActiveUser(activity).getId()));
		openGroup(activity);
		// A member who didn't create the group gets no start-challenge button.
		assertEquals(View.GONE, activity.findViewById(R.id.bMyGroupMilesStartChallenge).getVisibility());
		shadowOf(activity).clickMenuItem(R.id.more_group);
		AppRun.idle(0);
		assertEquals(token, text(activity, R.id.tVGRGroupCode));
		// Signed up by email with no Facebook session, the user finds the Facebook invite button
		// disabled.
		assertFalse(activity.findViewById(R.id.bGRGroupInviteFacebook).isEnabled());

		activity.findViewById(R.id.bGRGroupInviteShare).performClick();
		// Share starts a chooser; the SEND intent inside its EXTRA_INTENT carries the token in its
		// text.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(token));

		// For a member, the done button reads Leave group.
		assertEquals(activity.getString(R.string.group_leave_group), text(activity, R.id.bGRGroupInviteDone));
		activity.findViewById(R.id.bGRGroupInviteDone).performClick();
		AppRun.idle(0);
		// Leaving is confirmed with okay; the screen then returns to My groups in its no-groups
		// layout.
		AppRun.clickInDialog(R.id.bGMessageDialogOkay);
		AppRun.waitFor("the groups", () -> content(activity) instanceof MyGroupsFragment);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rLWithoutGroups).getVisibility());
		assertEquals(0, User.getActiveUser(activity).getUserGroups().size());
		// The back end also holds no groups for the user and answers with error code 7.
		assertEquals(7, new WSMyGroups(activity).getUserGroups(new JSONObject().put("userId", User.getActiveUser(activity).getId()))
				.getInt("responseErrorCode"));
	}

	@Test
	public void inviteFacebookFriends() throws Exception {
		// ann signs up with Facebook id 9001 before the inviter does, so she is already a user
		// when the friend list is built.
		signUp("ann", "9001");
		Session.setSignedInUser(graphUser("9000", "Ivy Inviter"));
		// Friends are given out of order; the list shows them sorted by name, users of the app
		// under the first separator and the rest under the second.
		Session.setFriends(Arrays.asList(graphUser("9003", "Cid Cole"), graphUser("9001", "Ann Ash"), graphUser("9002", "Bob Birch")));
		// The inviter signs up with id 9000, the same as the signed-in graph user, and the
		// Facebook button is enabled.
		NavDrawerActivity activity = mainScreen("inviter", "9000");
		drawer(activity, 3);
		shadowOf(activity).clickMenuItem(R.id.create_join_group);
		AppRun.idle(0);
		create(activity, "Friends who walk");
		AppRun.waitFor("the invite screen", () -> content(activity) instanceof MyGroupsInviteFriendsFragment);
		String token = text(activity, R.id.tVGRGroupCode);

		assertTrue(activity.findViewById(R.id.bGRGroupInviteFacebook).isEnabled());
		activity.findViewById(R.id.bGRGroupInviteFacebook).performClick();
		AppRun.idle(0);
		ListView friends = (ListView) activity.findViewById(R.id.lVMyGroupMilesFB);
		AppRun.waitFor("the friends", () -> friends.getAdapter() != null);
		String[] rows = new String[friends.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			View row = friends.getAdapter().getView(i, null, friends);
			// Rows 0 and 2 are separators, whose text is in a different view id from friend rows.
			rows[i] = text(row, i == 0 || i == 2 ? R.id.tVGRBInviteFacebookSeparator : R.id.tVGRBMyGroupInviteFacebook);
		}
		assertArrayEquals(new String[] { activity.getString(R.string.group_miles_invite_facebook_on_group), "Ann Ash",
				activity.getString(R.string.group_miles_invite_facebook_from_facebook), "Bob Birch", "Cid Cole" }, rows);

		((CheckBox) friends.getAdapter().getView(3, null, friends).findViewById(R.id.cBMyGroupInvite)).setChecked(true);
		// Only row 3, Bob Birch, is ticked, so the feed dialog is sent to 9002 with a caption that
		// carries the group code.
		activity.findViewById(R.id.bGRMyGroupMilesFBInvite).performClick();
		AppRun.waitFor("the invite sent", () -> activity.getString(R.string.group_invite_facebook_success).equals(ShadowToast.getTextOfLatestToast()));
		Bundle feed = WebDialog.getLastShownParameters();
		assertEquals("9002", feed.getString("to"));
		assertTrue(feed.getString("caption").contains(token));
		Fragment invite = content(activity);
		// Loader 1 of the invite screen is gone once its request has ended; waiting for that puts
		// the app's own count report before the one invites() adds, so the back end answers 2.
		AppRun.waitFor("the count sent", () -> invite.getLoaderManager().getLoader(1) == null);
		assertEquals(2, invites(User.getActiveUser(activity).getId()));
	}

	/** Reports one more invite for the user, as the app does after each; the count the back end then holds. */
	private static int invites(String userId) {
		try {
			return new WSMyGroups(RuntimeEnvironment.getApplication()).setFBFriendsInvitesCount(new JSONObject().put("user_id", userId))
					.getJSONObject("data").getInt("invites");
		} catch (JSONException e) {
			// JSONException is checked, so it is rethrown as an AssertionError and callers need no
			// throws clause.
			throw new AssertionError(e);
		}
	}

	private static GraphUser graphUser(String id, String name) {
		// The GraphUser is built from a map holding only an id and a name.
		Map<String, Object> values = new HashMap<>();
		values.put("id", id);
		values.put("name", name);
		return new GraphUser(values);
	}

	/** Opens the first group card of My groups and waits for its page. */
	private static void openGroup(NavDrawerActivity activity) {
		drawer(activity, 3);
		AppRun.waitFor("the groups", () -> activity.findViewById(R.id.rLWithGroups) != null
				&& activity.findViewById(R.id.rLWithGroups).getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vPMyGroups);
		// performClick returns false if the first card has no click listener, which fails the test
		// here.
		assertTrue(pager.getChildAt(0).performClick());
		// The total's view exists only once the group page's view has been made.
		AppRun.waitFor("the group's page", () -> activity.findViewById(R.id.tVMyGroupMilesTotal) != null);
	}

	private static String text(NavDrawerActivity activity, int id) {
		// The search starts at the decor view, so any view in the activity's window is found; a
		// missing id gives a NullPointerException, and a view that isn't a TextView gives a
		// ClassCastException.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(Dialog dialog, int id) {
		// A dialog has its own window, so its views are looked up from that window's decor view.
		return text(dialog.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Uploads the user's walk of today. */
	private static void walk(String userId, int metres) throws Exception {
		// Steps are metres × 4 / 3 in integer division, e.g. 2500 m gives 3333 steps and 60000 m
		// gives 80000; only walking is sent, for today's date.
		new WSActivityData(RuntimeEnvironment.getApplication()).sendActivityUserData(new JSONObject().put("user_id", userId)
				.put("day", DateUtils.getTodaysDate()).put("steps_walk", metres * 4 / 3).put("distance_walk", metres));
	}

	/** Types a group code and presses Join; the message shown once the join is answered. */
	private static String join(NavDrawerActivity activity, String code) {
		((EditText) activity.findViewById(R.id.eTMyGroupCreateOrJoinJoin)).setText(code);
		assertTrue(activity.findViewById(R.id.bGroupsCreateOrJoinJoin).performClick());
		// Unlike create(), this waits for the message dialog to appear before reading it, so the
		// back end's answer to the join is in.
		AppRun.waitFor("the join answer", () -> AppRun.shownDialog() != null && AppRun.shownDialog().findViewById(R.id.tVChallengeTitle) != null);
		return message();
	}

	/** Signs another user up; its id. */
	private static String otherUser(String name) throws Exception {
		return signUp(name, null).getString("id");
	}

	/** A group the user creates; the back end's answer. */
	private static JSONObject groupOf(String userId, String name) throws Exception {
		// The answer's data holds the group's id and token, which tests use for joining and for
		// challenges.
		return new WSMyGroups(RuntimeEnvironment.getApplication()).createGroup(new JSONObject().put("userId", userId).put("groupName", name))
				.getJSONObject("data");
	}

	/** Types a group name and presses Create; the message shown, if any. */
	private static String create(NavDrawerActivity activity, String name) {
		((EditText) activity.findViewById(R.id.eTMyGroupCreateOrJoinCreate)).setText(name);
		assertTrue(activity.findViewById(R.id.bGroupsCreateOrJoinCreate).performClick());
		AppRun.idle(0);
		return message();
	}

	/** The message of the dialog on screen (closed after reading), or null. */
	private static String message() {
		Dialog dialog = AppRun.shownDialog();
		// Other dialogs, such as the company badge dialog, also give null, since they have no
		// message title view.
		if (dialog == null || dialog.findViewById(R.id.tVChallengeTitle) == null) {
			return null;
		}
		String text = text(dialog, R.id.tVChallengeTitle);
		// The dialog is closed after reading, so the next step starts with no message on screen.
		AppRun.clickInDialog(R.id.bGMessageDialogOkay);
		return text;
	}

	/** The message on screen that has a header (the group's challenge notice), whichever dialog came last. */
	private static Dialog notice() {
		// Every dialog shown so far is scanned, and one counts only if it is still showing with
		// its header visible.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View header = dialog.findViewById(R.id.tVChallengeHeader);
			if (dialog.isShowing() && header != null && header.getVisibility() == View.VISIBLE) {
				return dialog;
			}
		}
		return null;
	}

	/** Picks a row of the challenge dialog on screen. */
	private static void chooseInDialog(int row) {
		ListView list = (ListView) AppRun.shownDialog().findViewById(R.id.lVDialogChallenge);
		// The row's view is built fresh by the adapter; performItemClick passes its position to
		// the list's listener.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AppRun.idle(0);
	}
}
