/*
 * Each test signs up a fresh user on the replacement server, stores it as the active user and
 * builds the main activity. It then moves through the badge screens with drawer, grid and button
 * clicks, using AppRun to wait for loaders and dialogs. Walks and group calls go straight through
 * the app's web-service classes, so the server has the distances and memberships before a screen
 * asks for them. The last two tests feed answers directly to the command parser and sign in a user
 * the server does not know.
 */
package com.solrara.groundmiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.constants.Constants.DISTANCE_UNITS_TYPE;
import com.solrara.groundmiles.login.data.WSLogin;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.BupaGroundMilesApp.PARAMETERS;
import com.solrara.groundmiles.main.data.BupaWSCommand;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.myactivity.data.WSActivityData;
import com.solrara.groundmiles.mybadges.MyBadgesDescriptionFragment;
import com.solrara.groundmiles.mybadges.MyBadgesGlobalChallengeFragment;
import com.solrara.groundmiles.mybadges.MyBadgesSelectPark;
import com.solrara.groundmiles.mygroups.MyGroupsFragment;
import com.solrara.groundmiles.mygroups.challenges.data.WSChallenge;
import com.solrara.groundmiles.mygroups.data.WSMyGroups;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.DateUtils;
import com.solrara.groundmiles.util.Util;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.io.File;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The badge jobs from the main screen of a stored user against the replacement back end: my
 * badges, the global challenge, milestones, the park check-in and the new-badge pop-up.
 */
public class BadgeJobsTest extends AppTest {

	/**
	 * Set by signIn and used by every helper that looks up views or fragments.
	 */
	private NavDrawerActivity activity;
	/**
	 * The data object of the sign-up answer, kept so a test can store the same login again.
	 */
	private JSONObject account;

	/** Signs up and stores a user as after a login, then opens the main screen. */
	private void signIn(String email) throws Exception {
		AppRun.startBackEnd();
		account = new WSLogin(RuntimeEnvironment.getApplication()).createUser(new JSONObject().put("email", email)
				.put("password", Util.md5("walk1234")).put("first_name", "Wendy").put("last_name", "Walker")).getJSONObject("data");
		User.parseLoginUserInfo(RuntimeEnvironment.getApplication(), account);
		activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
		// One second of clock lets the main screen's first posted work run before the test clicks.
		AppRun.idle(1000);
	}

	private static String userId() {
		return User.getActiveUser(RuntimeEnvironment.getApplication()).getId();
	}

	/** Uploads a day's walk as the app's daily upload does. */
	private void walk(String day, int metres) throws Exception {
		// steps_walk is four thirds of the metres in integer arithmetic. 6,000 m gives 8,000
		// steps, and 25,000 m gives 33,333 with the remainder dropped.
		new WSActivityData(activity).sendActivityUserData(new JSONObject().put("user_id", userId()).put("day", day)
				.put("steps_walk", metres * 4 / 3).put("distance_walk", metres));
	}

	/** Opens My badges from the drawer and waits for the grid; pop-ups on the way are closed. */
	private GridView openMyBadges() {
		ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
		int row = NavDrawerActivity.DRAWER_POSITIONS.MY_BADGES.ordinal();
		// getChildAt(row) matches the position only while the drawer list is scrolled to its top.
		drawer.performItemClick(drawer.getChildAt(row), row, 0);
		// The grid may exist before the server's badges fill it, so the wait also requires items.
		AppRun.waitFor("the badges", () -> grid() != null && grid().getAdapter().getCount() > 0);
		// Pop-ups raised on the way, such as a new-badge dialog, are closed so later dialog
		// lookups find only the test's own.
		closeDialogs();
		return grid();
	}

	private GridView grid() {
		return (GridView) activity.findViewById(R.id.gVBadges);
	}

	private static void closeDialogs() {
		// Idling first shows the dialogs already posted, so they are dismissed too. The second
		// idle runs what the dismissals post.
		AppRun.idle(0);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		AppRun.idle(0);
	}

	private Fragment content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static String text(View root, int id) {
		// The text is trimmed so labels compare without surrounding whitespace or line breaks.
		return ((TextView) root.findViewById(id)).getText().toString().trim();
	}

	private static String dialogText(int id) {
		// Reads from the newest dialog that holds the view, and throws a null pointer error if no
		// dialog does.
		return text(AppRun.shownDialog(id).getWindow().getDecorView(), id);
	}

	private static void waitForDialog(String what, int viewId) {
		AppRun.waitFor(what, () -> AppRun.shownDialog(viewId) != null);
	}

	private static void ok() {
		AppRun.clickInDialog(R.id.bGMessageDialogOkay);
	}

	/** Waits with the clock running, for the image libraries' delayed deliveries. */
	private static void waitForImage(final ImageView image) {
		AppRun.waitFor("the image", () -> {
			// Each poll moves the clock 100 ms so delayed image deliveries fire, and a
			// BitmapDrawable marks the loaded image.
			AppRun.idle(100);
			return image.getDrawable() instanceof BitmapDrawable;
		});
	}

	private static int resourceOf(View row) {
		// The shadow records which drawable resource made the image, which tells a coloured badge
		// from its _gray variant.
		return shadowOf(((ImageView) row.findViewById(R.id.iVBadges)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myBadgesShowsTheServersCountsWithTheCompanyImageAndSharesABadge() throws Exception {
		signIn("badges@example.com");
		// 6,000 m today reaches the 5 km daily badge but not the 10 km one, as the coloured and
		// gray resources checked below show.
		walk(DateUtils.getTodaysDate(), 6000);
		new WSMyGroups(activity).joinGroup(new JSONObject().put("token", "ACME01").put("userId", userId()));
		// In miles, the 5 km daily label reads 3mi, while the company badge keeps the label the
		// server sends.
		activity.setParameter(PARAMETERS.METRIC_TYPE, DISTANCE_UNITS_TYPE.MILES);
		GridView grid = openMyBadges();

		// The badge at index 13 is the last of the fourteen and belongs to the joined company
		// group.
		assertEquals(14, grid.getAdapter().getCount());
		assertEquals(R.drawable.badge_welcome_badge_small, resourceOf(grid.getAdapter().getView(0, null, grid)));
		assertEquals(R.drawable.badge_daily_challenge_5k_badge_small, resourceOf(grid.getAdapter().getView(8, null, grid)));
		assertEquals(R.drawable.badge_daily_challenge_10k_badge_small_gray, resourceOf(grid.getAdapter().getView(9, null, grid)));
		View company = grid.getAdapter().getView(13, null, grid);
		assertEquals("Acme 50 km", text(company, R.id.tVBadgesLabel));
		assertEquals("Daily 3mi", text(grid.getAdapter().getView(8, null, grid), R.id.tVBadgesLabel));
		waitForImage((ImageView) company.findViewById(R.id.iVBadges));

		// The click goes to grid position 8, the 5 km daily badge, with no view, and opens its
		// description page.
		grid.performItemClick(null, 8, 0);
		AppRun.idle(0);
		View page = content().getView();
		assertTrue(content() instanceof MyBadgesDescriptionFragment);
		assertEquals(text(grid.getAdapter().getView(8, null, grid), R.id.tVBadgesLabel), text(page, R.id.tVBadgeTitle));
		page.findViewById(R.id.bBadgeShare).performClick();
		// Sharing starts a chooser, and its EXTRA_INTENT carries the ACTION_SEND intent checked
		// below.
		AppRun.waitFor("the share chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.share_badge_daily_challenge_1_badge, activity.getString(R.string.share_link)),
				send.getStringExtra(Intent.EXTRA_TEXT));
		// The stream points at a file written for the share, and that file must not be empty.
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void theGlobalChallengeRegistersOnceThenSaysAlreadyRegistered() throws Exception {
		signIn("global@example.com");
		walk(DateUtils.getTodaysDate(), 25000); // a week's goal: the health heart badge brings the global challenge
		GridView grid = openMyBadges();
		// The global challenge is the grid's last badge.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		AppRun.idle(0);
		assertTrue(content() instanceof MyBadgesGlobalChallengeFragment);
		View form = content().getView();

		// Two refusals come before the server is asked: first the unticked terms, then a malformed
		// address. Each is reported in a dialog that is closed before the next try.
		form.findViewById(R.id.bBadgeGlobalChallengeEnter).performClick();
		assertEquals(activity.getString(R.string.error_message_t_and_c_not_accepted), dialogText(R.id.tVChallengeTitle));
		closeDialogs();
		((CheckBox) form.findViewById(R.id.cBBadgeGlobalChallengeTandC)).setChecked(true);
		((EditText) form.findViewById(R.id.eTBadgeGlobalChallengeEmail)).setText("not-an-email");
		form.findViewById(R.id.bBadgeGlobalChallengeEnter).performClick();
		assertEquals(activity.getString(R.string.error_message_email_not_valid), dialogText(R.id.tVChallengeTitle));
		closeDialogs();

		((EditText) form.findViewById(R.id.eTBadgeGlobalChallengeEmail)).setText("global@example.com");
		form.findViewById(R.id.bBadgeGlobalChallengeEnter).performClick();
		// A valid address registers the user and replaces the form with the description page of
		// the received badge.
		AppRun.waitFor("the registration", () -> content() instanceof MyBadgesDescriptionFragment);
		assertEquals(activity.getString(R.string.badges_global_badge_title_received), text(content().getView(), R.id.tVBadgeTitle));
		assertTrue(User.getActiveUser(activity).isRegisteredinGroundMileChallenge());

		// The same account signed in again (the flag is not part of the login): the back end already has it.
		User.parseLoginUserInfo(activity, account);
		// Back leaves the description page so the badge grid can be opened again from the drawer.
		activity.onBackPressed();
		grid = openMyBadges();
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		AppRun.idle(0);
		form = content().getView();
		((CheckBox) form.findViewById(R.id.cBBadgeGlobalChallengeTandC)).setChecked(true);
		((EditText) form.findViewById(R.id.eTBadgeGlobalChallengeEmail)).setText("global@example.com");
		form.findViewById(R.id.bBadgeGlobalChallengeEnter).performClick();
		// The second attempt waits for the server's answer, which is the already-registered
		// message. The check below shows the local flag is set again.
		waitForDialog("the answer", R.id.tVChallengeTitle);
		assertEquals(activity.getString(R.string.error_message_badges_user_registered), dialogText(R.id.tVChallengeTitle));
		assertTrue(User.getActiveUser(activity).isRegisteredinGroundMileChallenge());
	}

	private static HoloCircularProgressBar firstCircle(ViewPager pager) {
		// instantiateItem returns the current page's fragment from the adapter, and that fragment
		// holds the first milestone circle.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		return (HoloCircularProgressBar) page.getView().findViewById(R.id.pCMilestoneFirst);
	}

	@Test
	public void milestonesOpenOnThePagesOfTheServersDistances() throws Exception {
		signIn("miles@example.com");
		for (int i = 1; i <= 10; i++) {
			// Ten days before today at 8,000 m each, and nothing today: 80 km in all.
			walk(LocalDate.now().minusDays(i).toString(), 8000);
		}
		openMyBadges();
		// Milestones load three pagers (daily, total and weekly), and each opens on the page its
		// distance falls in.
		activity.findViewById(R.id.rBBadgeFragmentTypeMilestone).performClick();
		AppRun.waitFor("the milestones", () -> activity.findViewById(R.id.vPMilestonesDaily) != null
				&& ((ViewPager) activity.findViewById(R.id.vPMilestonesDaily)).getAdapter().getCount() > 0);
		AppRun.idle(0);
		ViewPager daily = (ViewPager) activity.findViewById(R.id.vPMilestonesDaily);
		ViewPager total = (ViewPager) activity.findViewById(R.id.vPMilestonesTotal);
		ViewPager weekly = (ViewPager) activity.findViewById(R.id.vPMilestonesWeekly);

		// 10 daily goals of 3,218 m = 32.2 km: the page of 30 to 60 km, a fifth of the way to its first step.
		assertEquals(1, daily.getCurrentItem());
		assertEquals(0.218, firstCircle(daily).getProgress(), 0.01);
		// 80 km in all: the page of 75 to 150 km, the first step (100 km) not yet reached.
		assertEquals(1, total.getCurrentItem());
		assertEquals(0.2, firstCircle(total).getProgress(), 0.01);
		// One or two weekly goals of 22.5 km: the first page, its first step (50 km) partly filled.
		assertEquals(0, weekly.getCurrentItem());
		assertTrue(firstCircle(weekly).getProgress() > 0.4);

		// Switching back to the mixed view shows the grid again.
		activity.findViewById(R.id.rBBadgeFragmentTypeMixed).performClick();
		AppRun.waitFor("the badges again", () -> grid() != null && grid().isShown());
	}

	private LocationManager gps(boolean on) {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is switched, and the manager is returned so locate can send fixes
		// through it.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		return manager;
	}

	private static void locate(LocationManager manager, double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// simulateLocation sends the fix to the registered listeners, as a GPS update would.
		shadowOf(manager).simulateLocation(location);
	}

	/** Opens the Park Ranger badge's page and presses its check-in button. */
	private View checkIn() {
		GridView grid = openMyBadges();
		// Position 7 is the Park Ranger badge. Its centre label must read check-in before the
		// button under it is pressed.
		grid.performItemClick(null, 7, 0);
		AppRun.idle(0);
		View page = content().getView();
		assertEquals(activity.getString(R.string.badges_park_ranger_check_in), text(page, R.id.vBadgeButonCenter));
		page.findViewById(R.id.bBadgeShare).performClick();
		AppRun.idle(0);
		return page;
	}

	@Test
	public void parkRangerCheckInListsTheNearestParksAndEarnsTheVisit() throws Exception {
		signIn("parks@example.com");
		LocationManager manager = gps(true);
		checkIn();
		// With GPS on, check-in opens the park list, and the parks appear only after a fix
		// arrives.
		assertTrue(content() instanceof MyBadgesSelectPark);
		locate(manager, 51.5033, -0.1276); // Trafalgar Square
		final ListView parks = (ListView) activity.findViewById(R.id.lVSelectParkFragment);
		AppRun.waitFor("the parks", () -> parks.getAdapter().getCount() > 0);
		// Two parks are in range, and the nearer one comes first.
		assertEquals(2, parks.getAdapter().getCount());
		assertEquals("St James's Park", ((JSONObject) parks.getAdapter().getItem(0)).getString("name"));
		assertEquals("Green Park", ((JSONObject) parks.getAdapter().getItem(1)).getString("name"));

		// Choosing the second park checks in there. It is stored as the last park visited, and its
		// visit count reads 1.
		parks.performItemClick(null, 1, 0);
		AppRun.waitFor("the check-in", () -> content() instanceof MyBadgesDescriptionFragment);
		assertEquals("Green Park", activity.getStringParameter(PARAMETERS.LAST_PARK_VISITED, ""));
		View page = content().getView();
		assertEquals("Green Park", text(page, R.id.tVBadgeParkName));
		assertEquals("1", text(page, R.id.tVBadgesItemNumber));
	}

	@Test
	public void parkCheckInStopsWithoutGpsOrInternetAndWithNoParkInRange() throws Exception {
		signIn("noparks@example.com");
		LocationManager manager = gps(false);
		checkIn();
		// With GPS off, the no-locations message appears, and after OK no description page is
		// shown.
		assertEquals(activity.getString(R.string.park_range_no_locations_available), dialogText(R.id.tVChallengeTitle));
		ok();
		assertFalse(content() instanceof MyBadgesDescriptionFragment);

		gps(true);
		((BupaGroundMilesApp) activity.getApplication()).setConnectedToInternet(false);
		checkIn();
		assertEquals(activity.getString(R.string.no_internet), dialogText(R.id.tVChallengeTitle));
		ok();
		assertTrue(content() instanceof MyBadgesDescriptionFragment);

		((BupaGroundMilesApp) activity.getApplication()).setConnectedToInternet(true);
		content().getView().findViewById(R.id.bBadgeShare).performClick();
		AppRun.idle(0);
		// A fix at latitude 0, longitude 0 has no park in range, so the no-locations message comes
		// again and no park is stored.
		locate(manager, 0, 0);
		waitForDialog("the answer", R.id.tVChallengeTitle);
		assertEquals(activity.getString(R.string.park_range_no_locations_available), dialogText(R.id.tVChallengeTitle));
		ok();
		assertTrue(content() instanceof MyBadgesDescriptionFragment);
		assertEquals("", activity.getStringParameter(PARAMETERS.LAST_PARK_VISITED, ""));
	}

	private static void waitForPopup(String what) {
		waitForDialog(what, R.id.tVBadgeTitle);
	}

	@Test
	public void newBadgesPopUpAsNormalCompanyChallengeAndGroupChallengeCompleted() throws Exception {
		signIn("popups@example.com");
		// The main screen's first answers announce the welcome badge.
		waitForPopup("the welcome badge");
		assertEquals(activity.getString(R.string.welcome_badge_title), dialogText(R.id.tVBadgeTitle));
		assertEquals(activity.getString(R.string.welcome_badge_description), dialogText(R.id.tVBadgeDescription));
		closeDialogs();

		// Each upload or group call below makes the server report a new badge. The pop-up is
		// awaited, checked and closed before the next step.
		walk(DateUtils.getTodaysDate(), 6000);
		waitForPopup("the 5 km daily badge");
		assertEquals("Daily 5km", dialogText(R.id.tVBadgeTitle));
		closeDialogs();

		new WSMyGroups(activity).joinGroup(new JSONObject().put("token", "ACME01").put("userId", userId()));
		walk(DateUtils.getTodaysDate(), 50000);
		waitForPopup("the company badge");
		assertEquals("Acme 50 km", dialogText(R.id.tVBadgeTitle));
		// The company badge takes its title and description from the server, and its background
		// image arrives later, so the test waits for it.
		assertEquals("You walked 50 km with Acme.", dialogText(R.id.tVBadgeDescription));
		waitForImage((ImageView) AppRun.shownDialog(R.id.tVBadgeTitle).findViewById(R.id.iVBadgesItemBackground));
		closeDialogs();

		// Creating a group earns the group leader badge.
		JSONObject group = new WSMyGroups(activity).createGroup(new JSONObject().put("userId", userId()).put("groupName", "Pop walkers"));
		waitForPopup("the group leader badge");
		assertEquals(activity.getString(R.string.group_leader_badge_title), dialogText(R.id.tVBadgeTitle));
		closeDialogs();

		String groupId = group.getJSONObject("data").getString("id");
		new WSChallenge(activity).createChallenge(groupId, userId(), "3"); // 10 km each, already walked
		waitForPopup("the challenge badge");
		// An individual challenge's pop-up title is the challenge name, with the
		// individual-challenge string on a second line.
		assertEquals("Individual 10 km\n" + activity.getString(R.string.challenge_individual_challenge), dialogText(R.id.tVBadgeTitle));
		closeDialogs();

		new WSChallenge(activity).createChallenge(groupId, userId(), "1"); // 50 km together, already walked
		// A completed group challenge shows a message dialog rather than the badge pop-up, and OK
		// opens the groups screen aimed at that group.
		waitForDialog("the completed group challenge", R.id.tVChallengeTitle);
		assertEquals(activity.getString(R.string.challenge_25_complete_body), dialogText(R.id.tVChallengeTitle));
		ok();
		assertTrue(content() instanceof MyGroupsFragment);
		// The server gives the group id as a string, and the groups screen receives it as an int
		// argument.
		assertEquals(Integer.parseInt(groupId), content().getArguments().getInt("targetGroupID"));
	}

	/** A command's answer as the app parses it. */
	private static class AnyCommand extends BupaWSCommand {
		AnyCommand() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public void setUrl(JSONObject jParams) {
		}

		void answer(String response) {
			// doParse gets the text as if the server had returned it, badge counters included.
			doParse(new RestClient("", response));
		}
	}

	@Test
	public void eitherBadgeCounterInAnyAnswerRaisesThePopUpAndZeroDoesNot() throws Exception {
		AnyCommand command = new AnyCommand();
		command.answer("{\"responseErrorCode\":0,\"change_badge\":0,\"change_new_badge\":0}");
		command.answer("{\"responseErrorCode\":0}");
		// A zero counter and a missing one both leave the broadcast list empty.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		command.answer("{\"responseErrorCode\":0,\"change_badge\":2}");
		// An answer with error code 3 still broadcasts, so either counter is read whatever the
		// error code.
		command.answer("{\"responseErrorCode\":3,\"change_new_badge\":1}");
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
		assertEquals(NavDrawerActivity.POPUP_BADGE_DIALOG, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// Besides the broadcast, the badge-notification parameter is set.
		assertTrue(((BupaGroundMilesApp) RuntimeEnvironment.getApplication()).getBooleanParameter(PARAMETERS.USER_BADGE_NOTIFICATION, false));
	}

	@Test
	public void anUnknownUserGetsTheBadgeServerErrorForBadgesAndMilestones() throws Exception {
		AppRun.startBackEnd();
		// An id the replacement server never signed up, stored directly as the active user.
		User.parseLoginUserInfo(RuntimeEnvironment.getApplication(), new JSONObject().put("id", "999999").put("email", "ghost@example.com")
				.put("first_name", "G").put("last_name", "H"));
		activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
		AppRun.idle(1000);
		ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
		drawer.performItemClick(null, NavDrawerActivity.DRAWER_POSITIONS.MY_BADGES.ordinal(), 0);
		waitForDialog("the answer", R.id.tVChallengeTitle);
		// Badges, and milestones after them, each answer with the badge server error message.
		assertEquals(activity.getString(R.string.error_message_badges_server), dialogText(R.id.tVChallengeTitle));
		closeDialogs();
		activity.findViewById(R.id.rBBadgeFragmentTypeMilestone).performClick();
		waitForDialog("the answer", R.id.tVChallengeTitle);
		assertEquals(activity.getString(R.string.error_message_badges_server), dialogText(R.id.tVChallengeTitle));
	}
}
