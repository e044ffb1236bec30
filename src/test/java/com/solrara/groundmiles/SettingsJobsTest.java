/*
 * Drives the Settings screen and the app's background jobs end to end under Robolectric, against a
 * back end started through AppRun. Most tests sign up a fresh user so an active user is stored,
 * open Settings from the drawer, act on views of the current content fragment, and then run the
 * main looper with AppRun.idle before checking stored parameters, dialogs, alarms, notifications
 * or the account as the back end returns it. Server-side effects arrive asynchronously, so they
 * are polled with AppRun.waitFor, which fetches a fresh log-in answer on every try. Each test
 * signs up its own e-mail, so accounts never share server state.
 */
package com.solrara.groundmiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.BaseApplication;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.solrara.groundmiles.constants.Constants.DISTANCE_UNITS_TYPE;
import com.solrara.groundmiles.constants.Constants.LANGUAGE_SELECTED;
import com.solrara.groundmiles.howtouse.HowToUseFragment;
import com.solrara.groundmiles.login.LoginSelectOptionFragment;
import com.solrara.groundmiles.login.data.WSLogin;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.BupaGroundMilesApp.PARAMETERS;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.myactivity.ChangeGoalFragment;
import com.solrara.groundmiles.myactivity.data.WSActivityData;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.pedometer.service.StepService;
import com.solrara.groundmiles.settings.utils.SwitchView;
import com.solrara.groundmiles.util.DateUtils;
import com.solrara.groundmiles.util.Preferences;
import com.solrara.groundmiles.util.Util;

import net.simonvt.numberpicker.NumberPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Settings, log out, the daily reminder, push notifications and the start-up push-token report. */
public class SettingsJobsTest extends AppTest {

	/**
	 * All helpers reach the running Application through RuntimeEnvironment, so they work before
	 * any activity exists and after one has finished.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The account as the back end now holds it (a log-in answer). */
	private static JSONObject account(String email) {
		// Logs in again with the same hashed password that signUp uses, so it only works for
		// accounts made by signUp. The returned "data" object is the server's current view, which
		// is why the waitFor predicates call this on every poll instead of keeping one answer.
		try {
			return new WSLogin(app()).loginWithAccount(new JSONObject().put("email", email).put("password", Util.md5("walk1234")))
					.getJSONObject("data");
		} catch (Exception e) {
			// Checked JSON and network exceptions are wrapped so the helper can be called inside
			// lambdas and assertions without a throws clause.
			throw new RuntimeException(e);
		}
	}

	/** Signs up and stores the user as a log-in does. */
	private static void signUp(String email) throws Exception {
		// The back end has to be running before createUser is called.
		AppRun.startBackEnd();
		JSONObject created = new WSLogin(app()).createUser(new JSONObject().put("email", email).put("password", Util.md5("walk1234"))
				.put("first_name", "Sam").put("last_name", "Stride"));
		// Storing the created user the way a log-in does makes User.getActiveUser return it, and
		// both the Settings screen and the later checks depend on that.
		User.parseLoginUserInfo(app(), created.getJSONObject("data"));
	}

	/** The main screen with Settings opened from the drawer (row 5 without a company row). */
	private static NavDrawerActivity settings() {
		// setup() takes the activity through create, start and resume, so the drawer list and
		// content frame exist before the click.
		NavDrawerActivity main = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
		// Position 5 holds only when the drawer has no company row. With an extra row every item
		// shifts by one, and the fragment check below fails instead of a wrong screen being used
		// silently.
		drawer.performItemClick(null, 5, 5);
		// Running the looper lets the fragment transaction commit before the content frame is
		// read.
		AppRun.idle(0);
		assertEquals("SettingsFragment", content(main).getClass().getSimpleName());
		return main;
	}

	private static Fragment content(NavDrawerActivity main) {
		// Whichever fragment the drawer or a button last put in content_frame is returned, so view
		// lookups follow screen changes made during a test.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void click(NavDrawerActivity main, int id) {
		// performClick returns true only when a click listener ran, so the assertion also catches
		// an id whose view has no handler.
		assertTrue(content(main).getView().findViewById(id).performClick());
		AppRun.idle(0);
	}

	/** SwitchView toggles on the press itself. */
	private static void press(NavDrawerActivity main, int id) {
		// Only an ACTION_DOWN is sent, with no ACTION_UP, because SwitchView changes state on the
		// press itself. Each call therefore flips the switch once.
		content(main).getView().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AppRun.idle(0);
	}

	/**
	 * Clicks a row in the list of whatever dialog is showing, passing the position as both
	 * position and id.
	 */
	private static void pickInList(int position) {
		((ListView) AppRun.shownDialog().findViewById(R.id.lVSettingsDialog)).performItemClick(null, position, position);
		AppRun.idle(0);
	}

	private static String shownMessage() {
		// Message dialogs put their text in tVChallengeTitle, so this reads the text of the dialog
		// currently shown.
		return ((TextView) AppRun.shownDialog().findViewById(R.id.tVChallengeTitle)).getText().toString();
	}

	private static int notifications() {
		// Counts notifications currently posted, as tracked by the NotificationManager shadow.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	@Test
	public void unitsRemindersPushAndBeepTakeEffect() throws Exception {
		signUp("settings1@example.com");
		NavDrawerActivity main = settings();
		click(main, R.id.bKm);
		assertEquals(DISTANCE_UNITS_TYPE.KILOMETERS, main.getSerializableParameter(PARAMETERS.METRIC_TYPE));
		assertEquals("km", Preferences.INSTANCE.getMetricType());
		click(main, R.id.bMi);
		assertEquals(DISTANCE_UNITS_TYPE.MILES, main.getSerializableParameter(PARAMETERS.METRIC_TYPE));

		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// Reminders start enabled here, so the first press turns them off and removes the
		// scheduled alarm.
		press(main, R.id.sVSettingsReminders);
		assertFalse(main.getBooleanParameter(PARAMETERS.DAILY_REMINDERS, true));
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		press(main, R.id.sVSettingsReminders);
		assertTrue(main.getBooleanParameter(PARAMETERS.DAILY_REMINDERS, false));
		// Turning reminders back on schedules a repeating alarm whose interval is exactly one day.
		assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

		press(main, R.id.sVSettingsNotifications);
		assertTrue(main.getBooleanParameter(PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED, false));
		// The server stores the flag as the string "1" or "0", and it changes only after the
		// asynchronous update lands, hence the polling.
		AppRun.waitFor("push on at the server", () -> "1".equals(account("settings1@example.com").optString("push_notifications")));
		press(main, R.id.sVSettingsNotifications);
		AppRun.waitFor("push off at the server", () -> "0".equals(account("settings1@example.com").optString("push_notifications")));
		// the next log-in keeps it off
		User.parseLoginUserInfo(app(), account("settings1@example.com"));
		// The default of true makes this pass only if the log-in just parsed actually stored false
		// from the server's "0".
		assertFalse(main.getBooleanParameter(PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED, true));

		press(main, R.id.sVSettingsBeep);
		assertTrue(main.getBooleanParameter(PARAMETERS.BOOL_BEEP_ENABLED, false));
	}

	@Test
	public void myDetailsAndStepLengthReachTheServer() throws Exception {
		signUp("settings2@example.com");
		NavDrawerActivity main = settings();
		click(main, R.id.bSettingsMyDetails);
		click(main, R.id.tVSettingsGender);
		// Row 1 of the gender list is the one the server then reports as "F" and the app as
		// FEMALE.
		pickInList(1);
		for (int field : new int[] { R.id.tVSettingsHeight, R.id.tVSettingsWeight, R.id.tVSettingsBirth }) {
			click(main, field);
			// Saving each picker untouched stores its starting value. This is where 1980-01-01,
			// 1.80 and 80000 below come from.
			AppRun.clickInDialog(R.id.bSettingsNPDialogSave); // the picker's starting value
		}
		click(main, R.id.bSettingsMyDetailsSave);
		assertEquals(main.getString(R.string.settings_details_updated), shownMessage());
		// The account has no "gender" key until the save reaches the server, so its presence marks
		// the update as done.
		AppRun.waitFor("my details at the server", () -> account("settings2@example.com").has("gender"));
		JSONObject account = account("settings2@example.com");
		assertEquals("F", account.getString("gender"));
		assertEquals("1980-01-01", account.getString("year_of_birth"));
		assertEquals(1.80, account.getDouble("height"), 0.01);
		assertEquals(80000, account.getDouble("weight"), 50);
		User user = User.getActiveUser(main);
		assertEquals(User.USER_GENDER.FEMALE, user.getGender());
		// The same birth date is kept locally as day-month-year, "01-01-1980", while the server
		// returns "1980-01-01".
		assertEquals("01-01-1980", user.getBirthday());
		// Closes the "details updated" dialog before the step screen is opened, so later dialog
		// lookups find the picker.
		AppRun.clickInDialog(R.id.bGMessageDialogOkay);

		click(main, R.id.bSettingsSetStep);
		click(main, R.id.tVSettingsStep);
		AppRun.clickInDialog(R.id.bSettingsNPDialogSave);
		click(main, R.id.bSettingsSetStepSave);
		AppRun.waitFor("step length at the server", () -> account("settings2@example.com").has("step_length"));
		// The step length held locally and the one at the server must agree to within a
		// millimetre.
		assertEquals(User.getActiveUser(main).getStep_size(), account("settings2@example.com").getDouble("step_length"), 0.001);
		assertTrue(User.getActiveUser(main).isStepSet());
	}

	@Test
	public void theStepUnitWheelTurnsFromFeetToMetresAndBackAndTheStepIsSavedInMetres() throws Exception {
		signUp("steps@example.com");
		NavDrawerActivity main = settings();
		click(main, R.id.bSettingsSetStep);
		click(main, R.id.tVSettingsStep);
		// The unit wheel starts at 1, which shows feet and inches. Value 0 shows metres.
		Dialog opened = AppRun.shownDialog(R.id.nPSettingsDialogUnit);
		NumberPicker unit = (NumberPicker) opened.findViewById(R.id.nPSettingsDialogUnit);
		assertEquals(1, unit.getValue());
		// 0.80 m is 2' 7"; Util keeps feet as feet plus inches / 100, here 2.07
		assertEquals("2' 7\"", shown((NumberPicker) opened.findViewById(R.id.nPSettingsDialogFirstAmount)) + " "
				+ shown((NumberPicker) opened.findViewById(R.id.nPSettingsDialogSecondAmount)));
		// Turning the unit away and back must leave it where it started.
		turn(unit, KeyEvent.KEYCODE_DPAD_UP);
		turn(unit, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, unit.getValue());
		// D-pad up lowers a wheel's value and down raises it, so one up moves the unit wheel from
		// feet (1) to metres (0).
		turn(unit, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, unit.getValue());
		AppRun.clickInDialog(R.id.bSettingsNPDialogSave);
		// Saving in metres writes the step with two decimals into the Settings row.
		assertEquals("0.80 m", ((TextView) content(main).getView().findViewById(R.id.tVSettingsStep)).getText().toString());

		// below 1 m the tenths wheel starts at .5 and shows each value's own label
		click(main, R.id.tVSettingsStep);
		Dialog picker = AppRun.shownDialog(R.id.nPSettingsDialogUnit);
		NumberPicker first = (NumberPicker) picker.findViewById(R.id.nPSettingsDialogFirstAmount);
		NumberPicker second = (NumberPicker) picker.findViewById(R.id.nPSettingsDialogSecondAmount);
		// In metres the first wheel shows whole metres and the second shows tenths, here 0 and .8.
		assertEquals("0 .8", shown(first) + " " + shown(second));
		// Moving the metre wheel away and back rebuilds the tenths wheel for the below-1 m case,
		// with labels from .5 to .9.
		turn(first, KeyEvent.KEYCODE_DPAD_DOWN);
		turn(first, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(Arrays.asList(".5", ".6", ".7", ".8", ".9"), Arrays.asList(second.getDisplayedValues()));
		// Two forward steps on the tenths wheel end on .7, which the Settings row then shows as
		// 0.70 m.
		turn(second, KeyEvent.KEYCODE_DPAD_DOWN);
		turn(second, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(".7", shown(second));
		AppRun.clickInDialog(R.id.bSettingsNPDialogSave);
		assertEquals("0.70 m", ((TextView) content(main).getView().findViewById(R.id.tVSettingsStep)).getText().toString());

		// so does the inch wheel at the first foot, which starts at 6"
		click(main, R.id.tVSettingsStep);
		picker = AppRun.shownDialog(R.id.nPSettingsDialogUnit);
		first = (NumberPicker) picker.findViewById(R.id.nPSettingsDialogFirstAmount);
		second = (NumberPicker) picker.findViewById(R.id.nPSettingsDialogSecondAmount);
		// One step down turns the unit wheel back to feet.
		turn((NumberPicker) picker.findViewById(R.id.nPSettingsDialogUnit), KeyEvent.KEYCODE_DPAD_DOWN);
		// Moving the foot wheel back to 1 foot makes the inch wheel start at 6 inches. Two forward
		// steps then show 8 inches.
		turn(first, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("1' 6\"", shown(first) + " " + shown(second));
		turn(second, KeyEvent.KEYCODE_DPAD_DOWN);
		turn(second, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("1' 8\"", shown(first) + " " + shown(second));
		// Dismissing without pressing save drops the feet entry, so the stored step stays at the
		// 0.70 m saved earlier.
		picker.dismiss();

		click(main, R.id.bSettingsSetStepSave);
		AppRun.waitFor("step length at the server", () -> account("steps@example.com").has("step_length"));
		// The step is sent in metres, and METRIC_STEP records metres as the unit last saved.
		assertEquals(0.7, account("steps@example.com").getDouble("step_length"), 0.001);
		assertEquals(DISTANCE_UNITS_TYPE.METERS, main.getSerializableParameter(PARAMETERS.METRIC_STEP));
	}

	/** The label a picker wheel shows for its value. */
	private static String shown(NumberPicker wheel) {
		// The library's input TextView holds the label for the current value, so custom displayed
		// values such as ".7" are read as shown.
		return ((TextView) wheel.findViewById(net.simonvt.numberpicker.R.id.np__numberpicker_input)).getText().toString();
	}

	/** Turns a picker wheel by one with the D-pad, then lets its scroll run out as drawing its window does. */
	private static void turn(NumberPicker wheel, int keyCode) {
		// dispatchKeyEvent returns true only if the wheel handled the key, so an unfocusable or
		// disabled wheel fails here.
		assertTrue(wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
		AppRun.idle(1000);
		// A 1x1 bitmap is enough: only the drawing pass is needed, not the pixels it produces.
		wheel.getRootView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		AppRun.idle(0);
	}

	@Test
	public void aLanguageChoiceIsSentAndTheScreenRestartsInIt() throws Exception {
		signUp("settings3@example.com");
		NavDrawerActivity main = settings();
		click(main, R.id.tVSettingsLanguage);
		// Row 1 of the language list is Espanhol, sent to the server as "Spanish".
		pickInList(1);
		assertEquals(LANGUAGE_SELECTED.Espanhol, main.getSerializableParameter(PARAMETERS.LANGUAGE_SELECTED));
		// A new language finishes the screen and starts it again. The started intent is replayed
		// to build the new activity.
		assertTrue(main.isFinishing());
		NavDrawerActivity again = Robolectric.buildActivity(NavDrawerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		AppRun.idle(0);
		// The restarted activity runs with the Spanish locale, so both the Settings row and the
		// action bar title show Spanish text.
		assertEquals("es", again.getResources().getConfiguration().locale.getLanguage());
		assertEquals("Español", ((TextView) content(again).getView().findViewById(R.id.tVSettingsLanguage)).getText().toString());
		assertEquals("Ajustes", ((TextView) again.findViewById(R.id.absTitle)).getText().toString());
		AppRun.waitFor("the language at the server", () -> "Spanish".equals(account("settings3@example.com").optString("language")));

		// the language already shown: nothing restarts
		click(again, R.id.tVSettingsLanguage);
		// Picking the language that is already active leaves the activity running.
		pickInList(1);
		assertFalse(again.isFinishing());
	}

	@Test
	public void aGalleryPickBecomesTheBackgroundUntilSwitchedOff() throws Exception {
		signUp("settings4@example.com");
		NavDrawerActivity main = settings();
		press(main, R.id.sVSettingsBackground);
		// The switch opens a chooser for a result, and the real ACTION_PICK intent is wrapped in
		// its EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File picked = new File(main.getCacheDir(), "picked.png");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 60x90 PNG is written so the app can decode the picked image and not fail on an
		// empty file.
		Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Files.write(picked.toPath(), png.toByteArray());
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		String background = main.getStringParameter(PARAMETERS.USER_BACKGROUND_URI, "");
		// The stored value is read as a file path and must name a non-empty file. The value itself
		// is the failure message.
		assertTrue(background, new File(background).length() > 0);

		press(main, R.id.sVSettingsBackground);
		// Turning the switch off removes the path. The null default shows the parameter is gone,
		// not just empty.
		assertNull(main.getStringParameter(PARAMETERS.USER_BACKGROUND_URI, null));
		assertFalse(main.getBooleanParameter(PARAMETERS.BOOL_CHOOSE_BACKGROUND_ENABLED, true));

		// a cancelled pick turns the switch back off
		press(main, R.id.sVSettingsBackground);
		// A cancelled pick returns a null data intent, and the switch must not stay on.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(((SwitchView) content(main).getView().findViewById(R.id.sVSettingsBackground))
				.isChecked());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedBackgroundShowsBehindSettingsAndMyActivity() throws Exception {
		signUp("background@example.com");
		NavDrawerActivity main = settings();
		press(main, R.id.sVSettingsBackground);
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		File picked = new File(main.getCacheDir(), "red.png");
		Bitmap red = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
		// A solid red image lets the check below tell the background apart from the screen's own
		// colours.
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		AppRun.idle(0);
		// Red beats green by more than 40 only where the picked image shows through. The pixel in
		// hex is the failure message.
		assertTrue(Integer.toHexString(screenEdge(main)), Color.red(screenEdge(main)) > Color.green(screenEdge(main)) + 40);
		((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 0, 0);
		AppRun.idle(0);
		assertTrue(Integer.toHexString(screenEdge(main)), Color.red(screenEdge(main)) > Color.green(screenEdge(main)) + 40);
	}

	/** The colour drawn at the left edge of the screen, three quarters down. */
	private static int screenEdge(NavDrawerActivity main) {
		View screen = main.getWindow().getDecorView();
		Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(drawn));
		// Samples 4 pixels from the left edge and three quarters down; for an 800-pixel-high
		// window that is row 600.
		return drawn.getPixel(4, drawn.getHeight() * 3 / 4);
	}

	@Test
	public void goalHowToAndFaqOpenTheirScreensAndTheFaqNeedsTheInternet() throws Exception {
		signUp("settings5@example.com");
		NavDrawerActivity main = settings();
		click(main, R.id.bSettingsSetGoal);
		// Each button replaces the content with its own fragment, and back returns to Settings
		// before the next button is clicked.
		assertTrue(content(main) instanceof ChangeGoalFragment);
		main.onBackPressed();
		AppRun.idle(0);
		click(main, R.id.bSettingsHowTo);
		assertTrue(content(main) instanceof HowToUseFragment);
		main.onBackPressed();
		AppRun.idle(0);
		click(main, R.id.bSettingsFAQ);
		WebView faq = (WebView) content(main).getView().findViewById(R.id.wVInformation);
		// The FAQ is a WebView loading the url_faq string resource.
		assertEquals(main.getString(R.string.url_faq), shadowOf(faq).getLastLoadedUrl());
		main.onBackPressed();
		AppRun.idle(0);

		((BaseApplication) app()).setConnectedToInternet(false);
		click(main, R.id.bSettingsFAQ);
		assertEquals("SettingsFragment", content(main).getClass().getSimpleName());
		assertEquals(main.getString(R.string.no_internet), shownMessage());
	}

	@Test
	public void logOutUploadsTheDayClearsTheUserAndShowsTheLoginOptions() throws Exception {
		signUp("settings6@example.com");
		NavDrawerActivity main = settings();
		// the system starts the step service that the main screen asked for
		Robolectric.buildService(StepService.class, shadowOf(app()).getNextStartedService()).create();
		// Reports 1200 steps, all of them walking, for today.
		app().sendBroadcast(new Intent(StepService.SET_PROGRESS_SERVICE_REQUEST).putExtra("steps", 1200).putExtra("steps_walk", 1200));
		AppRun.idle(0);
		// The id is read before logging out, because log out clears the active user.
		String id = User.getActiveUser(main).getId();

		click(main, R.id.tVGSettingsLogOut);
		assertEquals(main.getString(R.string.settings_confirm_log_out), shownMessage());
		AppRun.clickInDialog(R.id.bGMessageDialogOkay);
		AppRun.waitFor("the log out", () -> User.getActiveUser(app()) == null);
		JSONObject day = new WSActivityData(app()).getSpecificDayActivityUserData(new JSONObject().put("user_id", id)
				.put("day", DateUtils.getTodaysDate()));
		// Logging out uploads today's steps to the server and then empties the local activity
		// progress table.
		assertEquals(1200, day.getJSONObject("data").getInt("total_steps"));
		assertEquals(0, ((BupaGroundMilesApp) app()).getDBHelper().getActivityProgressDao().countOf());

		// The main screen finishes, and the InitActivity it started shows the log-in options.
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		InitActivity init = Robolectric.buildActivity(InitActivity.class, next).setup().get();
		AppRun.idle(0);
		assertTrue(init.getSupportFragmentManager().findFragmentById(R.id.rLInitFragmentContent) instanceof LoginSelectOptionFragment);

		// an anonymous user has no log out
		User.parseLoginUserInfo(app(), new WSLogin(app()).createAnonymousUser(new JSONObject()).getJSONObject("data"));
		// An anonymous user gets a Settings screen whose log-out row is hidden.
		assertEquals(View.GONE, content(settings()).getView().findViewById(R.id.tVGSettingsLogOut).getVisibility());
	}

	@Test
	public void theDailyReminderNotifiesOnlyWhenTheAppIsNotInFront() throws Exception {
		// The test relies on the daily reminder alarm already being scheduled before its body
		// runs. Otherwise there is no alarm to fire.
		ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		alarm.operation.send();
		AppRun.idle(0);
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The reminder is posted with id 1, and tapping it opens InitActivity.
		Intent tap = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(InitActivity.class.getName(), tap.getComponent().getClassName());
		// Clears notifications so the counts below start from zero.
		manager.cancelAll();

		// While a resumed InitActivity is in front, firing the alarm posts nothing. After pause,
		// the same alarm posts one notification.
		ActivityController<InitActivity> launcher = Robolectric.buildActivity(InitActivity.class).setup();
		alarm.operation.send();
		AppRun.idle(0);
		assertEquals(0, notifications());
		launcher.pause();
		alarm.operation.send();
		AppRun.idle(0);
		assertEquals(1, notifications());
	}

	@Test
	public void aPushIsShownOnlyWhenPushIsEnabled() {
		// The package is set so the broadcast reaches this app's receiver. The extra carries the
		// push payload as JSON with an alert text.
		Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(app().getPackageName())
				.putExtra("com.parse.Data", "{\"alert\":\"Time for a walk\"}");
		((BaseApplication) app()).setParameter(PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED, false);
		app().sendBroadcast(push);
		AppRun.idle(0);
		assertEquals(0, notifications());
		((BaseApplication) app()).setParameter(PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED, true);
		app().sendBroadcast(push);
		AppRun.idle(0);
		assertEquals(1, notifications());
	}

	@Test
	public void theFirstLaunchKeepsThePushTokenAndLaterStartsReportIt() throws Exception {
		// AsyncTasks run on the calling thread, so the token report finishes inside setup() and
		// can be checked right after it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the report runs within the start
		// The registration id is set before the restart so the first launch finds a token.
		GCMRegistrar.setRegistrationId("token-of-this-phone");
		AppRun.restartWithPlayServices();
		InitActivity first = Robolectric.buildActivity(InitActivity.class).setup().get();
		// Clearing the registrar here shows that later starts use the stored GCM_TOKEN and not a
		// fresh registration.
		GCMRegistrar.setRegistrationId(null);
		assertEquals("token-of-this-phone", first.getStringParameter(PARAMETERS.GCM_TOKEN, ""));
		AppRun.idle(2000);
		// Cancel on the first-launch dialog declines push, which is why the next start reports no
		// device token.
		AppRun.clickInDialog(R.id.bGMessageDialogCancel); // no push
		signUp("settings7@example.com");

		Robolectric.buildActivity(InitActivity.class).setup();
		assertFalse(account("settings7@example.com").has("device_token"));

		((BaseApplication) app()).setParameter(PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED, true);
		Robolectric.buildActivity(InitActivity.class).setup();
		JSONObject account = account("settings7@example.com");
		assertEquals("token-of-this-phone", account.getString("device_token"));
		assertEquals("1", account.getString("push_notifications"));
		assertEquals(DateUtils.getTodaysDate(), account.getString("active_date"));
	}
}
