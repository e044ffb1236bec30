/*
 * Drives InitActivity through Robolectric from the tutorial and the login options to the main
 * screen. It checks each sign-in path against the back end that AppRun.startBackEnd starts, and
 * against a dropped connection in the one test that never starts it. Accounts are seeded through
 * WSLogin.createUser with Util.md5 of the password, then typed in plain text through the screens.
 * The helpers share one pattern: act, run AppRun.idle(0) so posted work runs, then look at the
 * fragment in the content container or at the message dialog, which message() closes before the
 * next step. Facebook state is static, so the @After method clears it after every test.
 */
package com.solrara.groundmiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.solrara.groundmiles.howtouse.HowToUseFragment;
import com.solrara.groundmiles.login.LoginForgotFragment;
import com.solrara.groundmiles.login.LoginSelectOptionFragment;
import com.solrara.groundmiles.login.LoginWithAccountFragment;
import com.solrara.groundmiles.login.data.WSLogin;
import com.solrara.groundmiles.main.BupaGroundMilesApp.PARAMETERS;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.mygroups.MyGroupsFragment;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.Util;
import com.solrara.groundmiles.webview.WebViewInformationFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Tutorial and sign-in jobs from InitActivity: how-to-use, email login, new account, Facebook, Skip, password reset. */
public class SignInJobsTest extends AppTest {

	/**
	 * Session holds the active session and the signed-in user in static state. The Facebook test
	 * sets both, and without this reset they would still be set when the next test starts.
	 */
	@After
	public void signOutOfFacebook() {
		Session.setActiveSession(null);
		Session.setSignedInUser(null);
	}

	/**
	 * Gives the fragment now attached to that container, or null when none is attached; the tests
	 * compare its type to learn which screen is shown.
	 */
	private static Fragment content(FragmentActivity activity, int containerId) {
		return activity.getSupportFragmentManager().findFragmentById(containerId);
	}

	private static Fragment content(InitActivity activity) {
		return content(activity, R.id.rLInitFragmentContent);
	}

	/** The login options as after a logout (InitActivity started with extras), the agreement accepted once. */
	private static InitActivity loginOptions() {
		// setup() runs create, start and resume and makes the activity visible, so its views are
		// laid out for clicks and link taps.
		InitActivity activity = Robolectric.buildActivity(InitActivity.class, new Intent().putExtra("logout", true)).setup().get();
		AppRun.idle(0);
		// The agreement dialog comes only while this flag is unset, so a second call in one test,
		// as the Facebook test makes after logging out, must not click OK again.
		if (!activity.getBooleanParameter(PARAMETERS.BOOL_SHOWED_AGREE_DIALOG, false)) {
			AppRun.clickInDialog(R.id.bGMessageDialogOkay);
		}
		return activity;
	}

	private static void click(Activity activity, int id) {
		// performClick returns true only when the view has a click listener, so an unwired button
		// fails here instead of doing nothing; idle then runs what the click posted.
		assertTrue(activity.findViewById(id).performClick());
		AppRun.idle(0);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for the message dialog, closes it with OK and returns its message. */
	private static String message() {
		// Both checks are needed: no dialog may be up yet, or the dialog that is up may lack the
		// message view.
		AppRun.waitFor("a message", () -> AppRun.shownDialog() != null && AppRun.shownDialog().findViewById(R.id.tVChallengeTitle) != null);
		String text = ((TextView) AppRun.shownDialog().findViewById(R.id.tVChallengeTitle)).getText().toString();
		// Closing the dialog here means the next message() call waits for a new dialog instead of
		// reading this one again.
		AppRun.clickInDialog(R.id.bGMessageDialogOkay);
		return text;
	}

	/** Waits until the launcher has started the main screen, and builds it. */
	private static NavDrawerActivity mainScreen(InitActivity activity) {
		// The wait uses isFinishing because InitActivity finishes when it hands over, and by then
		// the start of the next activity has been recorded.
		AppRun.waitFor("the main screen", () -> activity.isFinishing());
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
		// starts made since the last one. Building NavDrawerActivity from that same intent passes
		// its extras on.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(NavDrawerActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(NavDrawerActivity.class, next).setup().get();
	}

	/** Taps the middle of the first link of a laid-out text view, as a finger would. */
	private static void tapLink(TextView view) {
		Spanned text = (Spanned) view.getText();
		// The [0] throws when the text has no URLSpan, and getLayout below is null until the view
		// has been laid out, which setup() has done.
		URLSpan span = text.getSpans(0, text.length(), URLSpan.class)[0];
		// Taking the midpoint keeps the touch inside the link. For example, a span over characters
		// 10 to 20 gives offset 15, so x is the left edge of character 15 plus the left padding,
		// and y is the middle of that line plus the top padding.
		int offset = (text.getSpanStart(span) + text.getSpanEnd(span)) / 2;
		Layout layout = view.getLayout();
		int line = layout.getLineForOffset(offset);
		float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
		// The down and up land on the same point 10 ms apart, so together they read as one tap on
		// the link rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		AppRun.idle(0);
	}

	private static String shownUrl(InitActivity activity) {
		assertTrue(content(activity) instanceof WebViewInformationFragment);
		// The WebView's shadow keeps the last URL passed to it, so the test reads what was
		// requested without any page loading.
		return shadowOf((WebView) activity.findViewById(R.id.wVInformation)).getLastLoadedUrl();
	}

	@Test
	public void aPartnerDeviceTutorialPagesThroughLinksToExploreAndSkipsToTheLoginOptions() throws Exception {
		// The partner device is set before the activity is built, because the check runs during
		// start-up, and waitFor needs its flag to turn true.
		AppRun.startBackEnd();
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("SM-G900F");
		InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
		AppRun.waitFor("the partner check", () -> activity.getBooleanParameter(PARAMETERS.BOOL_SAMSUMG_CHECK_FLAG, false));
		AppRun.idle(2000);
		AppRun.clickInDialog(R.id.bGMessageDialogCancel);
		assertTrue(content(activity) instanceof HowToUseFragment);

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pHowToUseFragment);
		Button skip = (Button) activity.findViewById(R.id.bHowToUseFragmentSkip);
		// The seven pages are numbered 0 to 6. Only the last one, 6, turns the skip button into
		// start, and moving back to 5 turns it back.
		assertEquals(7, pager.getAdapter().getCount());
		pager.setCurrentItem(6);
		assertEquals(activity.getString(R.string.how_to_use_fragment_start), skip.getText().toString());
		pager.setCurrentItem(5);
		assertEquals(activity.getString(R.string.how_to_use_fragment_skip), skip.getText().toString());

		// Idling lets the pager build page 0 before its link view is looked up inside the pager.
		pager.setCurrentItem(0);
		AppRun.idle(0);
		tapLink((TextView) pager.findViewById(R.id.tVTutorialSamsungUrl));
		assertEquals(activity.getString(R.string.url_explore), shownUrl(activity));
		// Back pops the web page and returns to the tutorial, which the next assertion checks
		// before Skip is used.
		activity.onBackPressed();
		AppRun.idle(0);

		assertTrue(content(activity) instanceof HowToUseFragment);
		click(activity, R.id.bHowToUseFragmentSkip);
		assertTrue(content(activity) instanceof LoginSelectOptionFragment);
	}

	@Test
	public void logInWithEmailAndPassword() throws Exception {
		AppRun.startBackEnd();
		// The back end stores Util.md5 of the password, while the test types the plain text into
		// the form.
		new WSLogin(RuntimeEnvironment.getApplication()).createUser(new JSONObject().put("email", "liz@signin.example.com")
				.put("password", Util.md5("walking1")).put("first_name", "Liz").put("last_name", "Hart"));
		InitActivity activity = loginOptions();
		click(activity, R.id.bLoginSelectOptionFragmentAccount);
		assertTrue(content(activity) instanceof LoginWithAccountFragment);

		// Only the email is filled, so the first attempt gives the empty-fields message. A wrong
		// and then a right password follow, and only the right one leaves an active user.
		type(activity, R.id.eTLoginAccountEmail, "liz@signin.example.com");
		click(activity, R.id.bLoginAccountLogin);
		assertEquals(activity.getString(R.string.error_message_login_empty_fields), message());

		type(activity, R.id.eTLoginAccountPassword, "walking2");
		click(activity, R.id.bLoginAccountLogin);
		assertEquals(activity.getString(R.string.error_message_login_fail), message());
		assertNull(User.getActiveUser(activity));

		type(activity, R.id.eTLoginAccountPassword, "walking1");
		click(activity, R.id.bLoginAccountLogin);
		mainScreen(activity);
		assertEquals("Liz", User.getActiveUser(activity).getFirstname());
	}

	@Test
	public void createAnAccountAfterReadingTheTerms() throws Exception {
		AppRun.startBackEnd();
		InitActivity activity = loginOptions();
		click(activity, R.id.bLoginSelectOptionFragmentNewAccount);
		// The terms link opens in the in-app web page; back must return to the same form, because
		// the fields are typed only after it.
		tapLink((TextView) activity.findViewById(R.id.tVLoginNewAccountFrgTandC));
		assertEquals(activity.getString(R.string.url_terms), shownUrl(activity));
		activity.onBackPressed();
		AppRun.idle(0);

		type(activity, R.id.eTLoginNewAccountFrgFirstName, "Nora");
		type(activity, R.id.eTLoginNewAccountFrgSurname, "Byrne");
		// The plus sign in this address must pass the form's email check.
		type(activity, R.id.eTLoginNewAccountFrgEmail, "nora+walks@signin.example.com");
		type(activity, R.id.eTLoginNewAccountFrgPassword, "strolling");
		type(activity, R.id.eTLoginNewAccountFrgRetypePassword, "strolling");
		((CheckBox) activity.findViewById(R.id.cBLoginNewAccountFrgTandC)).setChecked(true);
		click(activity, R.id.bLoginNewAccountFrgCreateAccount);
		mainScreen(activity);
		User user = User.getActiveUser(activity);
		assertEquals("Byrne", user.getLastname());
		// Logging in through WSLogin directly proves the account reached the back end: it gives
		// responseErrorCode 0 for this email and the md5 of the password typed in the form.
		assertEquals(0, new WSLogin(activity).loginWithAccount(new JSONObject().put("email", "nora+walks@signin.example.com")
				.put("password", Util.md5("strolling"))).getInt("responseErrorCode"));
	}

	@Test
	public void theAccountFormNamesEachFaultInTurn() throws Exception {
		AppRun.startBackEnd();
		InitActivity activity = loginOptions();
		click(activity, R.id.bLoginSelectOptionFragmentNewAccount);
		// With every field empty, the message is the generic one and all five warnings show at
		// once.
		click(activity, R.id.bLoginNewAccountFrgCreateAccount);
		assertEquals(activity.getString(R.string.error_message_create_empty_fields), message());
		for (int warning : new int[] { R.id.tVGLoginNewAccountFrgNameWarning, R.id.tVGLoginNewAccountFrgSurNameWarning,
				R.id.tVGLoginNewAccountFrgMailWarning, R.id.tVGLoginNewAccountFrgPasswordWarning, R.id.tVGLoginNewAccountFrgRePasswordWarning }) {
			assertEquals(View.VISIBLE, activity.findViewById(warning).getVisibility());
		}

		type(activity, R.id.eTLoginNewAccountFrgFirstName, "Owen");
		type(activity, R.id.eTLoginNewAccountFrgSurname, "Price");
		// Both owen@example and the five-letter "short" are faulty, yet the message stays the
		// empty-fields one. The password warning now names the length, and the filled name loses
		// its warning.
		type(activity, R.id.eTLoginNewAccountFrgEmail, "owen@example");
		type(activity, R.id.eTLoginNewAccountFrgPassword, "short");
		type(activity, R.id.eTLoginNewAccountFrgRetypePassword, "short");
		click(activity, R.id.bLoginNewAccountFrgCreateAccount);
		assertEquals(activity.getString(R.string.error_message_create_empty_fields), message());
		TextView passwordWarning = (TextView) activity.findViewById(R.id.tVGLoginNewAccountFrgPasswordWarning);
		assertEquals(activity.getString(R.string.login_new_account_fragment_password_length_warning), passwordWarning.getText().toString());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tVGLoginNewAccountFrgNameWarning).getVisibility());

		// From here one fault is fixed per step, which pins the order of checks: password length,
		// then email, then matching passwords, then the terms box, then the server.
		type(activity, R.id.eTLoginNewAccountFrgPassword, "strolling");
		click(activity, R.id.bLoginNewAccountFrgCreateAccount);
		assertEquals(activity.getString(R.string.error_message_email_not_valid), message());

		type(activity, R.id.eTLoginNewAccountFrgEmail, "owen@signin.example.com");
		click(activity, R.id.bLoginNewAccountFrgCreateAccount);
		assertEquals(activity.getString(R.string.error_message_password_dosent_match), message());

		type(activity, R.id.eTLoginNewAccountFrgRetypePassword, "strolling");
		click(activity, R.id.bLoginNewAccountFrgCreateAccount);
		assertEquals(activity.getString(R.string.error_message_t_and_c_not_accepted), message());

		// The email is taken on the back end before the terms box is ticked. The last attempt
		// therefore passes every form check and fails only at account creation, leaving no active
		// user.
		new WSLogin(activity).createUser(new JSONObject().put("email", "owen@signin.example.com").put("password", Util.md5("other123"))
				.put("first_name", "Owen").put("last_name", "Other"));
		((CheckBox) activity.findViewById(R.id.cBLoginNewAccountFrgTandC)).setChecked(true);
		click(activity, R.id.bLoginNewAccountFrgCreateAccount);
		assertEquals(activity.getString(R.string.error_message_create_account_fail), message());
		assertNull(User.getActiveUser(activity));
	}

	@Test
	public void facebookSignUpCreatesTheUserAndTheSameProfileSignsInAgain() throws Exception {
		AppRun.startBackEnd();
		Map<String, Object> profile = new HashMap<String, Object>();
		profile.put("id", "100200300");
		profile.put("first_name", "Fay");
		profile.put("last_name", "Brook");
		profile.put("email", "fay@signin.example.com");
		profile.put("gender", "female");
		profile.put("birthday", "12/06/1984");
		// The signed-in user is set before loginOptions, so the Facebook button finds this profile
		// when it is pressed.
		Session.setSignedInUser(new GraphUser(profile));

		InitActivity activity = loginOptions();
		click(activity, R.id.bLoginSelectFacebook);
		mainScreen(activity);
		User user = User.getActiveUser(activity);
		assertEquals("100200300", user.getFacebookId());
		assertEquals("Fay", user.getFirstname());
		// Only the year of the profile birthday is kept: 12/06/1984 is stored as 01-01-1984.
		assertEquals("01-01-1984", user.getBirthday());
		assertEquals(User.USER_GENDER.FEMALE, user.getGender());

		// After logout the same profile signs in again, and it must map to the same user id
		// instead of creating a second account.
		user.logOut(activity);
		assertNull(User.getActiveUser(activity));
		activity = loginOptions();
		click(activity, R.id.bLoginSelectFacebook);
		mainScreen(activity);
		assertEquals(user.getId(), User.getActiveUser(activity).getId());
	}

	@Test
	public void skipStoresAnAnonymousUserWhomGroupsSendToLogIn() throws Exception {
		AppRun.startBackEnd();
		InitActivity activity = loginOptions();
		click(activity, R.id.bLoginSelectOptionFragmentSkip);
		NavDrawerActivity main = mainScreen(activity);
		assertTrue(User.getActiveUser(activity).isUserAnonymous());

		// My Groups sends an anonymous user to the login options inside the main screen's
		// content_frame, with Skip gone.
		main.selectItem(NavDrawerActivity.DRAWER_POSITIONS.MY_GROUPS);
		AppRun.idle(0);
		assertTrue(content(main, R.id.content_frame) instanceof LoginSelectOptionFragment);
		assertEquals(View.GONE, main.findViewById(R.id.bLoginSelectOptionFragmentSkip).getVisibility());

		// The account is created only after the main screen is up. waitFor is used because the
		// groups appear only after the login call returns.
		new WSLogin(main).createUser(new JSONObject().put("email", "sam@signin.example.com").put("password", Util.md5("groupies"))
				.put("first_name", "Sam").put("last_name", "Ford"));
		click(main, R.id.bLoginSelectOptionFragmentAccount);
		type(main, R.id.eTLoginAccountEmail, "sam@signin.example.com");
		type(main, R.id.eTLoginAccountPassword, "groupies");
		click(main, R.id.bLoginAccountLogin);
		AppRun.waitFor("the groups", () -> content(main, R.id.content_frame) instanceof MyGroupsFragment);
		assertFalse(User.getActiveUser(main).isUserAnonymous());
	}

	@Test
	public void resetThePasswordOfAKnownAndAnUnknownEmail() throws Exception {
		AppRun.startBackEnd();
		new WSLogin(RuntimeEnvironment.getApplication()).createUser(new JSONObject().put("email", "rob@signin.example.com")
				.put("password", Util.md5("forgotten")).put("first_name", "Rob").put("last_name", "Hill"));
		InitActivity activity = loginOptions();
		click(activity, R.id.bLoginSelectOptionFragmentAccount);
		click(activity, R.id.bLoginAccountForgot);
		assertTrue(content(activity) instanceof LoginForgotFragment);

		// An unknown email gives the not-found message and keeps the forgot form. The known email
		// gives the success message and then, once idle, the account login form.
		type(activity, R.id.eTLoginForgotEmail, "nobody@signin.example.com");
		click(activity, R.id.bLoginForgotLogin);
		assertEquals(activity.getString(R.string.error_message_login_email_not_found), message());
		assertTrue(content(activity) instanceof LoginForgotFragment);

		type(activity, R.id.eTLoginForgotEmail, "rob@signin.example.com");
		click(activity, R.id.bLoginForgotLogin);
		assertEquals(activity.getString(R.string.login_forgot_fragment_success_message), message());
		AppRun.idle(0);
		assertTrue(content(activity) instanceof LoginWithAccountFragment);
	}

	@Test
	public void offlineTheSignInButtonsOnlyAskForAConnection() {
		// There is no startBackEnd here, because the network is cut before any call could reach a
		// back end.
		InitActivity activity = loginOptions();
		// Clearing the active network and sending the connectivity broadcast covers both code that
		// reads the network state on demand and code that waits for the broadcast.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.idle(0);
		// Skip and Facebook share one message. Email login is still reached offline but fails
		// later with no_internet and leaves no user.
		click(activity, R.id.bLoginSelectOptionFragmentSkip);
		assertEquals(activity.getString(R.string.error_message_skip_without_internet), message());
		click(activity, R.id.bLoginSelectFacebook);
		assertEquals(activity.getString(R.string.error_message_skip_without_internet), message());

		click(activity, R.id.bLoginSelectOptionFragmentAccount);
		type(activity, R.id.eTLoginAccountEmail, "liz@signin.example.com");
		type(activity, R.id.eTLoginAccountPassword, "walking1");
		click(activity, R.id.bLoginAccountLogin);
		assertEquals(activity.getString(R.string.no_internet), message());
		assertNull(User.getActiveUser(activity));
	}
}
