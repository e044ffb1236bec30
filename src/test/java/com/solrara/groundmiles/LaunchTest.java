/*
 * Drives the launch activity under Robolectric and checks where it routes. On a first launch it
 * shows the splash, then the push-notification prompt (only when Play Services is reported), then
 * the location prompt, then the how-to-use pager. A launch carrying the logout extra, or any
 * launch after the prompts were answered, goes to the login options. A stored user goes from the
 * splash to the main screen. It also checks the app's start: units and language come from the
 * default locale, a daily 08:00 reminder alarm is set, and Play Services availability is stored.
 * Parameters written on the app stay in place between activity launches within one test, so later
 * launches see the answers given earlier.
 */
package com.solrara.groundmiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.widget.TextView;

import com.solrara.groundmiles.constants.Constants.DISTANCE_UNITS_TYPE;
import com.solrara.groundmiles.constants.Constants.LANGUAGE_SELECTED;
import com.solrara.groundmiles.howtouse.HowToUseFragment;
import com.solrara.groundmiles.login.LoginSelectOptionFragment;
import com.solrara.groundmiles.login.data.WSLogin;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.BupaGroundMilesApp.PARAMETERS;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.Util;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The app's start and the launch routing in InitActivity. */
public class LaunchTest extends AppTest {

	/**
	 * Returns whatever fragment fills the init activity's content container; the tests compare its
	 * class to tell which screen the routing reached.
	 */
	private static Fragment content(InitActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.rLInitFragmentContent);
	}

	@Test
	public void firstLaunchGoesFromTheSplashThroughThePromptsToHowToUse() {
		// Play Services must be reported before the activity is built so that the push prompt is
		// offered; the test without it below gets only the location prompt.
		AppRun.restartWithPlayServices();
		InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
		assertEquals("SplashFragment", content(activity).getClass().getSimpleName());

		// Two seconds of looper time are enough for the splash to hand over to the first prompt.
		AppRun.idle(2000);
		TextView message = (TextView) AppRun.shownDialog().findViewById(R.id.tVChallengeTitle);
		assertEquals(activity.getString(R.string.push_notifications_enable_message), message.getText().toString());
		// Accepting stores the push flag; it is read back with a default of false, so only a
		// stored true passes.
		AppRun.clickInDialog(R.id.bGMessageDialogOkay);
		assertTrue(activity.getBooleanParameter(BupaGroundMilesApp.PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED, false));

		message = (TextView) AppRun.shownDialog().findViewById(R.id.tVChallengeTitle);
		assertEquals(activity.getString(R.string.location_dialog_message), message.getText().toString());
		// Cancelling the location prompt still moves on to the how-to-use pager.
		AppRun.clickInDialog(R.id.bGMessageDialogCancel);

		assertTrue(content(activity) instanceof HowToUseFragment);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pHowToUseFragment);
		// Six pages, so index 5 is the last one, where the skip button's label changes to the
		// start text.
		assertEquals(6, pager.getAdapter().getCount());
		pager.setCurrentItem(5);
		TextView skip = (TextView) activity.findViewById(R.id.bHowToUseFragmentSkip);
		assertEquals(activity.getString(R.string.how_to_use_fragment_start), skip.getText().toString());
	}

	@Test
	public void launchWithExtrasGoesStraightToTheLoginOptions() {
		Intent intent = new Intent().putExtra("logout", true);
		// With the logout extra the splash and prompts are skipped; idle(0) runs the posted
		// fragment change.
		InitActivity activity = Robolectric.buildActivity(InitActivity.class, intent).setup().get();
		AppRun.idle(0);
		assertTrue(content(activity) instanceof LoginSelectOptionFragment);
	}

	@Test
	public void appStartTakesUnitsAndLanguageFromTheLocaleSetsTheMorningReminderAndChecksPlayServices() {
		// The first half checks the app as started for this test under the default locale, which
		// gives miles, English and no Play Services.
		BupaGroundMilesApp app = (BupaGroundMilesApp) RuntimeEnvironment.getApplication();
		assertEquals(DISTANCE_UNITS_TYPE.MILES, app.getSerializableParameter(PARAMETERS.METRIC_TYPE));
		assertEquals(LANGUAGE_SELECTED.English, app.getSerializableParameter(PARAMETERS.LANGUAGE_SELECTED));
		// Read with a default of true, so only a stored false passes.
		assertFalse(app.getBooleanParameter(PARAMETERS.BOOL_HAS_GOOGLE_PLAY_SERVICE, true));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm reminder = alarms.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(reminder.getTriggerAtMs());
		// The reminder is due at 08:00 within the next day and repeats every day; the window check
		// lets the test pass at any hour it runs.
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		assertTrue(reminder.getTriggerAtMs() >= System.currentTimeMillis());
		assertTrue(reminder.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
		assertEquals(AlarmManager.INTERVAL_DAY, reminder.getIntervalMs());

		// Changing the default locale alone is not enough: the stored units and language are
		// removed so the restart derives them again, and daily reminders are turned off, after
		// which no alarm is left scheduled.
		Locale.setDefault(new Locale("es", "ES"));
		app.removeParameter(PARAMETERS.METRIC_TYPE);
		app.removeParameter(PARAMETERS.LANGUAGE_SELECTED);
		app.setParameter(PARAMETERS.DAILY_REMINDERS, false);
		AppRun.restartWithPlayServices();
		assertEquals(DISTANCE_UNITS_TYPE.KILOMETERS, app.getSerializableParameter(PARAMETERS.METRIC_TYPE));
		assertEquals(LANGUAGE_SELECTED.Espanhol, app.getSerializableParameter(PARAMETERS.LANGUAGE_SELECTED));
		// The restart also switches the resources' locale, so app strings now resolve in Spanish.
		assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());
		assertEquals("Hoy", app.getString(R.string.day_today));
		assertTrue(app.getBooleanParameter(PARAMETERS.BOOL_HAS_GOOGLE_PLAY_SERVICE, false));
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void withoutPlayServicesOnlyTheLocationIsAskedAndLaterLaunchesGoStraightToTheLoginOptions() {
		// No Play Services here, so the push prompt is skipped and its flag, read with a default
		// of true, must have been stored as false.
		InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
		AppRun.idle(2000);
		assertFalse(activity.getBooleanParameter(PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED, true));
		TextView message = (TextView) AppRun.shownDialog().findViewById(R.id.tVChallengeTitle);
		assertEquals(activity.getString(R.string.location_dialog_message), message.getText().toString());
		AppRun.clickInDialog(R.id.bGMessageDialogOkay);
		// After the location prompt is accepted, a GPS fix is fed through the location manager
		// shadow; the app stores it as floats, hence the 0.0001 tolerance, and drops its listener
		// after this first fix.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(53.4808);
		fix.setLongitude(-2.2426);
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(fix);
		AppRun.idle(0);
		assertEquals(53.4808f, ((BupaGroundMilesApp) activity.getApplication()).getFloatParameter(PARAMETERS.USER_LATITUD, 0), 0.0001f);
		assertEquals(-2.2426f, ((BupaGroundMilesApp) activity.getApplication()).getFloatParameter(PARAMETERS.USER_LONGITUD, 0), 0.0001f);
		assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().isEmpty());
		assertTrue(content(activity) instanceof HowToUseFragment);

		// A second launch in the same test: the prompts are already answered, so after the splash
		// it routes to the login options.
		ActivityController<InitActivity> later = Robolectric.buildActivity(InitActivity.class).setup();
		AppRun.idle(1000);
		// Pausing and resuming at 1000 ms, in the middle of the splash, checks that the splash
		// still hands over afterwards.
		later.pause().resume(); // away from the app during the splash and back
		AppRun.idle(2000);
		activity = later.get();
		assertTrue(content(activity) instanceof LoginSelectOptionFragment);
		// The login options open with the agreement dialog, whose text is the HTML resource filled
		// with the privacy URL, compared as rendered plain text.
		TextView agreement = (TextView) AppRun.shownDialog().findViewById(R.id.tVChallengeTitle);
		assertEquals(Html.fromHtml(activity.getString(R.string.agree_dialog_text, activity.getString(R.string.url_privacy))).toString(),
				agreement.getText().toString());
	}

	@Test
	public void aStoredUserGoesFromTheSplashToTheMainScreen() throws Exception {
		// The back end must be running before the account is created; parseLoginUserInfo then
		// stores the returned user the way a login does.
		AppRun.startBackEnd();
		JSONObject account = new WSLogin(RuntimeEnvironment.getApplication()).createUser(new JSONObject().put("email", "ray@signin.example.com")
				.put("password", Util.md5("returning")).put("first_name", "Ray").put("last_name", "Moss"));
		User.parseLoginUserInfo(RuntimeEnvironment.getApplication(), account.getJSONObject("data"));
		InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
		AppRun.idle(2000);
		// Reaching the main screen waits on the back end, so the test polls until the activity
		// finishes, and no dialog may be left showing.
		AppRun.waitFor("the main screen", () -> activity.isFinishing());
		assertNull(AppRun.shownDialog());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(NavDrawerActivity.class.getName(), next.getComponent().getClassName());
	}
}
