/*
 * Exercises the step counting and activity history of NavDrawerActivity under Robolectric against
 * a back end started by AppRun. Each test stores a signed-up user, seeds days on the device
 * (stored) or on the server (uploaded), and builds the main screen; mainScreen also creates the
 * StepService the screen asked to start. The test then drives sensors, broadcasts, network state,
 * the clock and clicks. The results are read back from the screen, the service's notification, the
 * local database through the DAO, and the server through the web-service classes. Distances follow
 * steps times the stored step length, against a daily goal of 3218 m.
 */
package com.solrara.groundmiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.GroundOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.db.DBAdapter;
import com.solrara.groundmiles.db.DBSQLiteHelper;
import com.solrara.groundmiles.login.data.WSLogin;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.BupaGroundMilesApp.PARAMETERS;
import com.solrara.groundmiles.model.ActivityProgress;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.myactivity.ActivityProgressFragment;
import com.solrara.groundmiles.myactivity.ActivityProgressPagerAdapter;
import com.solrara.groundmiles.myactivity.ChangeGoalFragment;
import com.solrara.groundmiles.myactivity.data.WSActivityData;
import com.solrara.groundmiles.mybadges.data.WSMyBadges;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity.DRAWER_POSITIONS;
import com.solrara.groundmiles.pedometer.service.MovementStatesCounter;
import com.solrara.groundmiles.pedometer.service.StepDetector;
import com.solrara.groundmiles.pedometer.service.StepService;
import com.solrara.groundmiles.util.DateUtils;
import com.solrara.groundmiles.util.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

/**
 * My activity: counting steps, saving and uploading the days, the history screens, the daily goal,
 * the map to the goal, sharing and the daily badge sync, from the main screen of a stored user. The
 * pedometer package runs on Robolectric's clock, so accelerometer samples are spaced in simulated
 * time.
 */
@Config(instrumentedPackages = "com.solrara.groundmiles.pedometer")
public class MyActivityJobsTest extends AppTest {

	/**
	 * The application under test; the database helper and the parameters used below both come from
	 * it.
	 */
	private final BupaGroundMilesApp app = (BupaGroundMilesApp) RuntimeEnvironment.getApplication();
	private final DBSQLiteHelper db = app.getDBHelper();
	/**
	 * Set by mainScreen so tests can read its notification or call it directly.
	 */
	private StepService service;

	/**
	 * Lets the loaders still running finish on this test's main looper, then closes the database
	 * helper, which ORMLite keeps in a static: the next test opens its own app's database.
	 */
	/** Signs a walker up with the back end and stores them as a login does. */
	private User storedUser(String email, double stepLength) throws Exception {
		// The back end must be running before the sign-up call.
		AppRun.startBackEnd();
		JSONObject account = new JSONObject().put("email", email).put("password", Util.md5("walk1234"))
				.put("first_name", "Wendy").put("last_name", "Walker");
		JSONObject data = new WSLogin(app).createUser(account).getJSONObject("data");
		// The step length is put into the server's answer before it is stored, so distances follow
		// it, for example 1000 steps of 0.8 m make 800 m.
		return User.parseLoginUserInfo(app, data.put("step_length", stepLength));
	}

	/** The date daysAgo days before today, as the app writes it. */
	private static String day(int daysAgo) {
		// Counts back from the real current date, so a run that crosses midnight can shift the
		// days.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -daysAgo);
		// Written in the app's own format, which serves both as the server's day key and as the
		// stored row's date.
		return DateUtils.standarDateFormat.format(c.getTime());
	}

	/** Uploads a day of walking, as the app did on that day. */
	private void uploaded(User user, String day, int walkSteps) throws Exception {
		// For example, 4000 steps of 0.8 m upload as 3200 m walked, against a goal of 3218 m.
		new WSActivityData(app).sendActivityUserData(new JSONObject().put("user_id", user.getId()).put("day", day)
				.put("daily_goal", 3218.0).put("steps_walk", walkSteps).put("distance_walk", walkSteps * user.getStep_size()));
	}

	/** A condition that may call the back end or the database. */
	private interface Check {
		/**
		 * May throw, so checks can call the back end or the DAO without catching.
		 */
		boolean holds() throws Exception;
	}

	private static void waitFor(String what, Check check) {
		AppRun.waitFor(what, () -> {
			try {
				return check.holds();
			} catch (Exception e) {
				// Any exception from a check fails the test at once, carrying the cause.
				throw new AssertionError(e);
			}
		});
	}

	private int badge(User user, String name) throws Exception {
		// Reads a single badge's count from the server's badge list.
		return new WSMyBadges(app).getBadges(new JSONObject().put("userId", user.getId())).getJSONObject("data").getInt(name);
	}

	/** A day the app stored on the device and has not uploaded yet. */
	private void stored(String day, int walkSteps, int runSteps) throws Exception {
		ActivityProgress row = new ActivityProgress(day, 3218.0);
		row.setStep_walk_progress(walkSteps);
		row.setStep_run_progress(runSteps);
		// The day's total is walk plus run steps, so the stored row stays consistent.
		row.setStep_current_progress(walkSteps + runSteps);
		DBAdapter.addActivityProgressDay(db, row);
	}

	/** The back end's record of a day. */
	private JSONObject serverDay(User user, String day) throws Exception {
		return new WSActivityData(app).getSpecificDayActivityUserData(new JSONObject().put("user_id", user.getId()).put("day", day))
				.getJSONObject("data");
	}

	/**
	 * The main screen of the stored user once its first loads are done, with the step service it
	 * started (created after the screen's first resume, as on a device).
	 */
	private ActivityController<NavDrawerActivity> mainScreen() throws Exception {
		// Built before the service, so the step service is created after the screen's first
		// resume.
		ActivityController<NavDrawerActivity> controller = Robolectric.buildActivity(NavDrawerActivity.class).setup();
		AppRun.loadersDone();
		// Robolectric only records a started service, so the test asserts the recorded intent is
		// for StepService and builds it by hand.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(StepService.class.getName(), intent.getComponent().getClassName());
		// Only onCreate runs; onStartCommand is never called here.
		service = Robolectric.buildService(StepService.class, intent).create().get();
		return controller;
	}

	private static ViewPager pager(NavDrawerActivity activity) {
		return (ViewPager) activity.findViewById(R.id.pActivityProgressPager);
	}

	private static ActivityProgressFragment todaysPage(NavDrawerActivity activity) {
		// The My Activity pager fragment is found by the tag named after its content type.
		Fragment pagerFragment = activity.getSupportFragmentManager().findFragmentByTag(NavDrawerActivity.NAV_CONTENT_TYPE.MY_ACTIVITY.name());
		for (Fragment page : pagerFragment.getChildFragmentManager().getFragments()) {
			// Today's page is the child marked current-in-progress that has a view; null is
			// returned when none is found.
			if (page instanceof ActivityProgressFragment && ((ActivityProgressFragment) page).isCurrentInProgress() && page.getView() != null) {
				return (ActivityProgressFragment) page;
			}
		}
		return null;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The message dialog on screen with this message (a badge pop-up may show over it). */
	private static Dialog shownMessage(String text) {
		// Searches every dialog shown so far, so a badge pop-up on top does not hide the message.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) dialog.findViewById(R.id.tVChallengeTitle);
			if (dialog.isShowing() && message != null && text.equals(message.getText().toString())) {
				return dialog;
			}
		}
		throw new AssertionError("no dialog shows " + text);
	}

	private List<ActivityProgress> storedDays() throws Exception {
		return db.getActivityProgressDao().queryForAll();
	}

	/**
	 * Feeds accelerometer samples 70 ms apart (a walking rhythm) until the main screen has been told
	 * of the steps; the main looper runs after every tenth sample.
	 */
	private void walk(NavDrawerActivity activity, int steps) {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Stops as soon as the screen reports at least the requested steps, so the final count may
		// be a little higher.
		for (int i = 0; activity.getmStepValue() < steps; i++) {
			// Gives up after ten samples per requested step.
			assertTrue("steps counted: " + activity.getmStepValue(), i < 10 * steps);
			// x is +4 for five samples and -4 for the next five, a 700 ms cycle, with gravity on
			// z.
			float x = i % 10 < 5 ? 4 : -4;
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, 0, 9.81f }).setTimestamp(i).build());
			// Every tenth sample also runs the main looper, so the service's updates reach the
			// screen; the other samples only advance the clock.
			if (i % 10 == 9) {
				AppRun.idle(70);
			} else {
				ShadowSystemClock.advanceBy(Duration.ofMillis(70));
			}
		}
	}

	/** Another app installed on the phone, which knows the app's broadcast names. */
	private Context otherApp() throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(app.getPackageManager()).installPackage(other);
		return app.createPackageContext(other.packageName, 0);
	}

	/** Takes the device off the network; returns the network it had. */
	private NetworkInfo offline() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.setConnectedToInternet(false);
		return network;
	}

	@Test
	public void walkingIsCountedOnTheNotificationAndTodaysPageWithBeepEarlyBirdAndGoal() throws Exception {
		// 2.5 m steps: the beep comes after 1,000 steps, 3,000 m (1,200 steps) earn the early bird,
		// 3,218 m (1,288 steps) reach the daily goal.
		User user = storedUser("counting@example.com", 2.5);
		// With the beep on, a notification sound is played through a MediaPlayer.
		app.setParameter(PARAMETERS.BOOL_BEEP_ENABLED, true);
		// Registers the default notification sound with ShadowMediaPlayer so a player can load it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		final List<MediaPlayer> sounds = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer created, so beeps can be counted.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
		Calendar seven = Calendar.getInstance();
		seven.setTimeInMillis(SystemClock.uptimeMillis());
		// The next day, taken from the uptime clock, at hour 7.
		seven.add(Calendar.DAY_OF_YEAR, 1);
		seven.set(Calendar.HOUR_OF_DAY, 7);
		SystemClock.setCurrentTimeMillis(seven.getTimeInMillis()); // the pedometer's clock: 07:00

		ActivityController<NavDrawerActivity> controller = mainScreen();
		NavDrawerActivity activity = controller.get();
		todaysPage(activity).getView().findViewById(R.id.tVActivityProgressAmount).performClick(); // show steps
		// 1300 steps passes the beep at 1000, the early bird at 1200 and the goal at 1288.
		walk(activity, 1300);

		// walk can overshoot 1300, so the actual count is read back.
		int steps = activity.getmStepValue();
		assertEquals(activity.getString(R.string.step_service_notification_title, steps),
				shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle().toString());
		assertEquals(String.valueOf(steps), text(todaysPage(activity).getView(), R.id.tVActivityProgressAmount));
		// Exactly one player was created, so one beep sounded, and it was started.
		assertEquals(1, sounds.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(0)).getState());
		waitFor("the early bird badge", () -> badge(user, "early_bird_badge") == 1);
		// Pausing and resuming the screen shows the goal-reached message.
		controller.pause().resume();
		shownMessage(activity.getString(R.string.today_goal));
	}

	@Test
	public void aWindowOfMostlyStoppedSamplesReadsAsStoppedThoughTheLastOnesMoved() throws Exception {
		// The counter is private, so reflection reads it from a freshly made detector.
		Field votes = StepDetector.class.getDeclaredField("mMovementStatesCounter");
		votes.setAccessible(true);
		MovementStatesCounter counter = (MovementStatesCounter) votes.get(new StepDetector(Environment.getExternalStorageDirectory()));
		counter.increaseStoppedSize();
		counter.increaseStoppedSize();
		counter.increaseStoppedSize();
		counter.increaseWalkingSize();
		counter.increaseWalkingSize();
		// Three stopped samples against two walking ones read as stopped, even though the walking
		// ones came last.
		assertEquals(StepDetector.MovementStates.STOPPED, counter.returnCurrentState());
	}

	@Test
	public void storedDaysAreUploadedOneCallEachWhenOnlineAndThePastOnesDeleted() throws Exception {
		User user = storedUser("upload@example.com", 0.8);
		stored(day(2), 1000, 0);
		stored(day(1), 2000, 500);
		stored(day(0), 1200, 0);
		NetworkInfo network = offline();
		// Offline, pausing stores today's count but sends nothing.
		ActivityController<NavDrawerActivity> controller = mainScreen().pause(); // saves today, uploads nothing
		AppRun.idle(0);
		// The three days are still on the device, and the server has nothing for two days ago.
		assertEquals(3, storedDays().size());
		assertEquals(1200, DBAdapter.getActivityFromDay(db, app, day(0)).getStep_current_progress());
		assertEquals(0, serverDay(user, day(2)).getInt("total_steps"));

		// Restores the network that offline() removed.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		app.setConnectedToInternet(true);
		// Resuming online sends the stored days.
		controller.resume();
		// Uploaded past days are removed from the device, leaving only today's row.
		waitFor("the upload", () -> storedDays().size() == 1);
		assertEquals(day(0), storedDays().get(0).getDate());
		JSONObject before = serverDay(user, day(2)), yesterday = serverDay(user, day(1)), today = serverDay(user, day(0));
		assertEquals(1000, before.getInt("steps_walk"));
		// 1000 steps of 0.8 m make 800 m.
		assertEquals(800, before.getInt("distance_walk"));
		// 2000 walk + 500 run steps make 2500; the walk gives 2000 × 0.8 = 1600 m.
		assertEquals(2500, yesterday.getInt("total_steps"));
		assertEquals(1600, yesterday.getInt("distance_walk"));
		// 500 × 0.8 × 1.5 = 600 m.
		assertEquals(600, yesterday.getInt("distance_run")); // run steps count one and a half times
		assertEquals(1200, today.getInt("steps_walk"));
		// 1200 × 0.8 = 960 m.
		assertEquals(960, today.getInt("distance_walk"));
	}

	@Test
	public void atMidnightYesterdayIsClosedAndUploadedAndTodayStartsFromNought() throws Exception {
		User user = storedUser("midnight@example.com", 0.8);
		stored(day(1), 0, 0);
		NavDrawerActivity activity = mainScreen().get();
		Field serviceDay = StepService.class.getDeclaredField("currentDay");
		serviceDay.setAccessible(true);
		// Makes the service act as though it started counting yesterday, so the midnight step
		// closes yesterday.
		serviceDay.set(service, day(1)); // the service has been counting since yesterday
		Context otherApp = otherApp();
		// Broadcasts from another package must change neither the service's count nor the screen.
		otherApp.sendBroadcast(new Intent(StepService.SET_PROGRESS_SERVICE_REQUEST).putExtra("steps", 9000).putExtra("steps_walk", 9000));
		otherApp.sendBroadcast(new Intent(StepService.UPDATE_PROGRESS_SERVICE_REQUEST));
		otherApp.sendBroadcast(new Intent(NavDrawerActivity.SERVICE_NOTIFIES_ACTIVITY).putExtra("steps", 9000));
		AppRun.idle(0);
		assertEquals("another app's broadcasts reach neither the service nor the screen", 0, activity.getmStepValue());
		// The app's own broadcasts set the count to 3000 walk steps and then push the update to
		// the screen.
		app.sendBroadcast(new Intent(StepService.SET_PROGRESS_SERVICE_REQUEST).putExtra("steps", 3000).putExtra("steps_walk", 3000));
		app.sendBroadcast(new Intent(StepService.UPDATE_PROGRESS_SERVICE_REQUEST));
		AppRun.idle(0);
		assertEquals(3000, activity.getmStepValue());
		app.setParameter(PARAMETERS.BOOL_DAILY_CHECK, false); // yesterday's goal was reached

		// Runs the midnight step directly instead of waiting for the clock.
		service.MidnightProcess();
		AppRun.idle(0);
		// The screen restarts from 0, and the daily check flag is set again for the new day.
		assertEquals(0, activity.getmStepValue());
		assertTrue(app.getBooleanParameter(PARAMETERS.BOOL_DAILY_CHECK, false));
		// Yesterday's row is uploaded and removed, leaving only today's row.
		waitFor("yesterday's upload", () -> storedDays().size() == 1);
		// The server received yesterday's 3000 walk steps.
		assertEquals(3000, serverDay(user, day(1)).getInt("steps_walk"));
		ActivityProgress today = storedDays().get(0);
		assertEquals(day(0), today.getDate());
		assertEquals(0, today.getStep_current_progress());
	}

	@Test
	public void myActivityPagesTheLastWeekWithTotalsWeeksAndAChosenDay() throws Exception {
		User user = storedUser("history@example.com", 0.8);
		// Days 1 and 3 fall in the last week and day 10 does not.
		uploaded(user, day(1), 4000);
		uploaded(user, day(3), 2000);
		uploaded(user, day(10), 5000);
		NavDrawerActivity activity = mainScreen().get();
		ViewPager pager = pager(activity);
		// Seven pages, one for each of the last seven days, with today's page current at index 6.
		assertEquals(7, pager.getAdapter().getCount());
		JSONArray pages = ((ActivityProgressPagerAdapter) pager.getAdapter()).getItems();
		assertEquals(6, pager.getCurrentItem());
		// Yesterday is at index 5, and three days ago at index 3.
		assertEquals(day(1), pages.getJSONObject(5).getString("day"));
		assertEquals(4000, pages.getJSONObject(5).getInt("total_steps"));
		assertEquals(day(3), pages.getJSONObject(3).getString("day"));
		assertEquals(activity.getString(R.string.day_today), text(activity.getWindow().getDecorView(), R.id.absTitle));

		View total = activity.findViewById(R.id.absTotalValue);
		((View) total.getParent()).performClick();
		assertTrue(activity.findViewById(R.id.rlActivityProgresPopUp).isShown());
		// 4000 + 2000 + 5000 = 11000, so the total includes day 10, which is outside the seven
		// pages.
		assertEquals("11000", text(activity.getWindow().getDecorView(), R.id.tVMyActivityProgressPopUpTotalStepsValue));
		// 11000 × 0.8 = 8800 m, shown with two decimals in the user's unit.
		assertEquals(String.format("%.2f", Util.convertDistanceUnitsFromTo(8800, Constants.DISTANCE_UNITS_TYPE.METERS, Util.getMetricTypePreference(app))),
				text(activity.getWindow().getDecorView(), R.id.tVMyActivityProgressPopUpTotalDistanceValue));

		activity.findViewById(R.id.rBActivityProgressTypeWeekly).performClick();
		// Waits until the pager holds week pages, which carry week_start.
		waitFor("the weeks", () -> ((ActivityProgressPagerAdapter) pager.getAdapter()).getItems().getJSONObject(0).has("week_start"));
		pages = ((ActivityProgressPagerAdapter) pager.getAdapter()).getItems();
		assertTrue(pages.length() >= 2);
		// Days 10 and 3 are seven days apart, so they always fall in different Monday-based weeks;
		// the oldest week holds only day 10's 5000 steps.
		assertEquals(LocalDate.parse(day(10)).with(DayOfWeek.MONDAY).toString(), pages.getJSONObject(0).getString("week_start"));
		assertEquals(5000, pages.getJSONObject(0).getInt("total_steps"));

		activity.findViewById(R.id.rBActivityProgressTypeDaily).performClick();
		activity.findViewById(R.id.absTitleListenerArea).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate chosen = LocalDate.parse(day(10));
		// DatePicker months start at 0, hence the minus one.
		picker.updateDate(chosen.getYear(), chosen.getMonthValue() - 1, chosen.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Choosing a day leaves a single page for it.
		AppRun.waitFor("the chosen day", () -> pager.getAdapter().getCount() == 1);
		assertEquals(5000, ((ActivityProgressPagerAdapter) pager.getAdapter()).getItems().getJSONObject(0).getInt("total_steps"));
	}

	@Test
	public void offlineMyActivityComesFromTheDeviceAndEndsOnToday() throws Exception {
		storedUser("offline@example.com", 0.8);
		stored(day(2), 1000, 0);
		stored(day(1), 2000, 0); // a new day, not stored yet
		offline();
		// Built without mainScreen, so no step service is created.
		NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
		AppRun.idle(0);
		JSONArray pages = ((ActivityProgressPagerAdapter) pager(activity).getAdapter()).getItems();
		// The two stored days plus today, which the app adds from the device.
		assertEquals(3, pages.length());
		assertEquals(day(2), pages.getJSONObject(0).getString("day"));
		assertEquals(2000, pages.getJSONObject(1).getInt("total_steps"));
		assertEquals(day(0), pages.getJSONObject(2).getString("day"));
		assertEquals(activity.getString(R.string.day_today), text(activity.getWindow().getDecorView(), R.id.absTitle));
	}

	@Test
	public void todaysStepsFromTheBackEndAreCarriedOnWhenAheadOfTheDevice() throws Exception {
		User user = storedUser("merge@example.com", 0.8);
		// The server already has 2500 steps for today that the device does not.
		uploaded(user, day(0), 2500); // counted on an earlier install
		ActivityController<NavDrawerActivity> controller = mainScreen();
		NavDrawerActivity activity = controller.get();
		// Today's page takes the server's count because it is ahead.
		assertEquals(2500, todaysPage(activity).getDayProgress().getStep_current_progress());
		// After a pause and resume, the screen's count and the stored row carry on from 2500.
		controller.pause().resume();
		assertEquals(2500, activity.getmStepValue());
		assertEquals(2500, storedDays().get(0).getStep_walk_progress());
	}

	@Test
	public void aWeekUnderTheGoalSuggestsAChangeAndTheNewGoalReachesTheBackEnd() throws Exception {
		User user = storedUser("goal@example.com", 0.8);
		for (int i = 1; i <= 5; i++) {
			// Five days of 500 steps, 400 m each, all well under the 3218 m goal.
			uploaded(user, day(i), 500);
		}
		app.setParameter(PARAMETERS.BOOL_CHECK_GOAL, true); // set by the step service on a Sunday midnight
		NavDrawerActivity activity = mainScreen().get();
		// The under-goal suggestion is shown and the flag is cleared, so it does not show again.
		Dialog suggestion = shownMessage(activity.getString(R.string.main_activity_drawer_change_goal_under));
		assertFalse(app.getBooleanParameter(PARAMETERS.BOOL_CHECK_GOAL, true));
		// Accepting the suggestion opens the change-goal screen.
		suggestion.findViewById(R.id.bGMessageDialogOkay).performClick();
		AppRun.idle(0);

		Fragment changeGoal = activity.getSupportFragmentManager().findFragmentByTag(ChangeGoalFragment.class.getSimpleName());
		View screen = changeGoal.getView();
		double goal = user.getCurrent_daily_goal(activity);
		// The goal is shown with one decimal in the user's unit.
		assertEquals(String.format("%.1f", goal), text(screen, R.id.tVChangeGoalValue));
		for (int i = 0; i < 5; i++) {
			// Five taps on "less" lower the goal by 0.5 in the user's unit.
			screen.findViewById(R.id.iBChangeGoalLess).performClick();
		}
		screen.findViewById(R.id.bChangeGoalSave).performClick();
		shownMessage(activity.getString(R.string.settings_goal_updated));
		// The expected goal is rounded to one decimal with a US decimal point so it parses, then
		// converted back to metres.
		double metres = Util.convertDistanceUnitsFromTo(Double.parseDouble(String.format(java.util.Locale.US, "%.1f", goal - 0.5)),
				Util.getMetricTypePreference(app), Constants.DISTANCE_UNITS_TYPE.METERS);
		assertEquals(metres, User.getActiveUser(app).getCurrent_daily_goal_raw(app), 0.01);
		// The new goal reaches the server's record for today.
		waitFor("the new goal on the back end", () -> Math.abs(serverDay(user, day(0)).getDouble("daily_goal") - metres) < 0.01);
	}

	@Test
	public void myGoalMapsTheRemainingDistanceWithBaiduOrWithGoogleMaps() throws Exception {
		storedUser("map@example.com", 0.8);
		stored(day(0), 1000, 0); // 800 m of 3,218 m
		// 3218 - 800 = 2418 m left, which is the circle's radius.
		double remaining = 3218 - 800;
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.586);
		here.setLongitude(-1.982);
		// The last GPS fix is the map's centre.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		String[] names = app.getResources().getStringArray(R.array.wal_sall_name);

		NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
		shadowOf((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(DRAWER_POSITIONS.MY_GOAL.ordinal());
		AppRun.idle(0);
		// This first start shows the Baidu map fragment; the Google one appears only after the
		// restart with Play services below.
		com.baidu.mapapi.map.SupportMapFragment baidu = (com.baidu.mapapi.map.SupportMapFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.mapGoalFragment);
		GroundOverlay circle = null;
		ItemizedOverlay<?> places = null;
		// Keeps the last ground overlay, which is the circle, and the last itemized overlay, which
		// holds the places.
		for (Overlay overlay : baidu.getMapView().getOverlays()) {
			circle = overlay instanceof GroundOverlay ? (GroundOverlay) overlay : circle;
			places = overlay instanceof ItemizedOverlay ? (ItemizedOverlay<?>) overlay : places;
		}
		GeoPoint leftBottom = circle.getGrounds().get(0).getLeftBottom(), rightTop = circle.getGrounds().get(0).getRightTop();
		float[] across = new float[1];
		Location.distanceBetween(leftBottom.getLatitudeE6() / 1E6, leftBottom.getLongitudeE6() / 1E6, rightTop.getLatitudeE6() / 1E6,
				rightTop.getLongitudeE6() / 1E6, across);
		// The corners lie on the diagonal, so the square whose half-side is the radius spans 2 * sqrt(2) radii across.
		assertEquals(2 * Math.sqrt(2) * remaining, across[0], 2 * remaining / 100);
		// One place for each name in the array, and tapping the second one opens its dialog.
		assertEquals(names.length, places.size());
		places.onTap(1);
		assertEquals(names[1], text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tVWalSallTitle));

		// After the restart, the same screen uses Google Maps.
		AppRun.restartWithPlayServices();
		activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
		shadowOf((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(DRAWER_POSITIONS.MY_GOAL.ordinal());
		AppRun.idle(0);
		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapGoalFragment)).getMap();
		assertEquals(1, map.getCircles().size());
		// On Google Maps the circle's radius is the remaining distance itself, within a metre.
		assertEquals(remaining, map.getCircles().get(0).getRadius(), 1);
		assertEquals(here.getLatitude(), map.getCircles().get(0).getCenter().latitude, 1E-9);
		assertEquals(names.length, map.getMarkers().size());
		Marker first = map.getMarkers().get(0);
		// The marker click is handled, which opens the dialog for the first name.
		assertTrue(map.getOnMarkerClickListener().onMarkerClick(first));
		assertEquals(names[0], text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tVWalSallTitle));
	}

	@Test
	public void sharingTodaysPageWritesTheScreenshotAndOpensTheChooser() throws Exception {
		storedUser("share@example.com", 0.8);
		File screenshot = new File(Environment.getExternalStorageDirectory(), "Pictures/screenshot.png");
		// The Pictures folder is created first, so the screenshot can be written there.
		screenshot.getParentFile().mkdirs();
		NavDrawerActivity activity = mainScreen().get();
		todaysPage(activity).getView().findViewById(R.id.iBActivityProgressShare).performClick();
		// The chooser may start only after the screenshot has been written.
		AppRun.waitFor("the share chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		// The shared stream is the screenshot file.
		assertEquals(Uri.fromFile(screenshot).getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		byte[] png = Files.readAllBytes(screenshot.toPath());
		// Bytes 1 and 2 of the PNG signature are 'P' and 'N', so a PNG was written.
		assertEquals('P', png[1]);
		assertEquals('N', png[2]);
	}

	@Test
	public void theFirstStartOfADaySyncsTheSuperUserBadge() throws Exception {
		User user = storedUser("daily@example.com", 0.8);
		for (int i = 6; i >= 1; i--) { // the app was opened on each of the six days before
			// Opens the super-user badge URL for each of the six previous days; %5B and %5D encode
			// the square brackets of badge[users_id] and badge[day].
			new URL(app.getString(R.string.api_url_super_user_badge, app.getString(R.string.base_url)) + "&badge%5Busers_id%5D=" + user.getId()
					+ "&badge%5Bday%5D=" + day(i)).openStream().close();
		}
		// Yesterday was the last day counted, so this start is today's first.
		app.setParameter(PARAMETERS.LAST_DAY_COUNTER, day(1));
		mainScreen();
		// Today's start makes seven days in a row, and the badge is then set.
		waitFor("the super user badge", () -> badge(user, "super_user_badge") == 1);
		// The counter moves to today, so a second start today does not sync again.
		assertEquals(day(0), app.getStringParameter(PARAMETERS.LAST_DAY_COUNTER, ""));
	}
}
