/*
 * Drives the heart-age screen of NavDrawerActivity under Robolectric against a back end started by
 * AppRun. Each test signs up a user, or stores an unknown one, then opens the screen from the
 * drawer and waits until its status loaders have finished. It then works the forms, dialogs and
 * pager pages with click, check and type, and checks what the screen shows. The web-service
 * classes are called directly as well: they seed server data (a test, uploaded days, extra weeks)
 * and read the server's answers back. The test then compares these answers with the screen.
 */
package com.solrara.groundmiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.heartage.HeartAgeFragment;
import com.solrara.groundmiles.heartage.HeartAgeTakeTestFragment;
import com.solrara.groundmiles.heartage.HeartAgeTakeTestFragment3;
import com.solrara.groundmiles.heartage.data.WSHeartAge;
import com.solrara.groundmiles.login.data.WSLogin;
import com.solrara.groundmiles.main.BupaGroundMilesApp.PARAMETERS;
import com.solrara.groundmiles.model.HeartAge;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.myactivity.data.WSActivityData;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.Util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Heart age, graphs and motivation: the pages of the heart-age screen (HeartAgeVerticalPager),
 * reached from the drawer of the main screen, against the back end's replacement server.
 */
public class HeartAgeJobsTest extends AppTest {

	/**
	 * Kept so a test can recreate the activity; after recreation the activity field must be
	 * replaced with the new instance.
	 */
	private ActivityController<NavDrawerActivity> screen;
	private NavDrawerActivity activity;
	/**
	 * The id the back end gave the user; every direct web-service call identifies the user with
	 * it.
	 */
	private String userId;

	/** The main screen of a returning user, as after a sign-up on this phone. */
	private void mainScreen(String email) throws Exception {
		// The back end must be running before the sign-up call.
		AppRun.startBackEnd();
		JSONObject response = new WSLogin(RuntimeEnvironment.getApplication()).createUser(new JSONObject().put("email", email)
				.put("password", Util.md5("heart123")).put("first_name", "Hal").put("last_name", "Pulse"));
		storedUserStarts(response.getJSONObject("data"));
	}

	/**
	 * The user is stored before the activity is built, so the screen starts as a signed-in user's
	 * main screen.
	 */
	private void storedUserStarts(JSONObject user) throws Exception {
		User.parseLoginUserInfo(RuntimeEnvironment.getApplication(), user);
		userId = user.getString("id");
		// setup() takes the activity through create, start and resume.
		screen = Robolectric.buildActivity(NavDrawerActivity.class).setup();
		activity = screen.get();
		AppRun.idle(1000);
		// The screen counts as ready once no loading dialog is shown.
		AppRun.waitFor("the main screen", () -> AppRun.shownDialog(R.id.tVLoadingDialogText) == null);
	}

	/** Waits until the heart-age page's status request has answered. */
	private void waitForStatus(String what) {
		AppRun.waitFor(what, () -> {
			// The heart-age pages live as child fragments of whatever fragment content_frame
			// holds.
			Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			for (Fragment page : pager.getChildFragmentManager().getFragments()) {
				if (page instanceof HeartAgeFragment && page.getView() != null) {
					// The status is in once the page has a view and none of its loaders are
					// running.
					return !page.getLoaderManager().hasRunningLoaders();
				}
			}
			// No heart-age page with a view yet, so the wait goes on.
			return false;
		});
	}

	/** Opens the heart-age screen from the drawer and waits for the status request to end. */
	private ViewPager heartAgeScreen() {
		ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
		// The drawer position is taken from the enum ordinal, so the drawer list's order must
		// match DRAWER_POSITIONS; the clicked view is passed as null.
		drawer.performItemClick(null, NavDrawerActivity.DRAWER_POSITIONS.HEART_AGE.ordinal(), 0);
		waitForStatus("the heart age status");
		return (ViewPager) activity.findViewById(R.id.vVPHeartAgePager);
	}

	/** A test taken on another phone: the answers sent through the app's own WSHeartAge. */
	private void testTakenElsewhere(int age) throws Exception {
		// The test goes straight to the server, so the screen only learns of it when it is opened
		// again.
		JSONObject result = new WSHeartAge(activity).takeTest(new JSONObject().put("userId", userId).put("person_age", String.valueOf(age))
				.put("person_gender", "F").put("activity_average_week", "0"));
		// Fails the test unless the server answers this request with code 5.
		assertEquals(5, result.getInt("responseErrorCode"));
	}

	private void upload(LocalDate day, int stroll, int walk, int run) throws Exception {
		// Each distance equals its step count, so distances in metres equal the steps: 500, 2000
		// and 0 give 2500 m.
		new WSActivityData(activity).sendActivityUserData(new JSONObject().put("user_id", userId).put("day", day.toString())
				.put("daily_goal", "2000").put("steps_stroll", stroll).put("steps_walk", walk).put("steps_run", run)
				.put("distance_stroll", stroll).put("distance_walk", walk).put("distance_run", run));
	}

	private void click(int id) {
		// performClick returns true only when a click listener ran, so this also asserts that the
		// view reacts to clicks.
		assertTrue(activity.findViewById(id).performClick());
		AppRun.idle(0);
	}

	/** Ticks a radio button or check box (they have no click listener of their own). */
	private void check(int id) {
		((CompoundButton) activity.findViewById(id)).performClick();
		// Unlike click, the result of performClick is not asserted, because it is false for a
		// button without a listener.
		AppRun.idle(0);
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** Picks an entry of the list dialog on screen. */
	private static void pick(int position) {
		// The dialog is found by the id of its list, and the list is then looked up inside it.
		ListView list = (ListView) AppRun.shownDialog(R.id.lVSettingsDialog).findViewById(R.id.lVSettingsDialog);
		// The view passed is the child at that position.
		list.performItemClick(list.getChildAt(position), position, position);
		AppRun.idle(0);
	}

	/** Waits for a heart-age progress dialog, closes it and gives back its title and text. */
	private static String progressDialog() {
		AppRun.waitFor("a progress dialog", () -> AppRun.shownDialog(R.id.tVHeartAgeProgressDialogContent) != null);
		Dialog dialog = AppRun.shownDialog(R.id.tVHeartAgeProgressDialogContent);
		TextView title = (TextView) dialog.findViewById(R.id.tVHeartAgeProgressDialogTitle);
		// The title and ": " are included only when the title is visible, which matches the
		// assertions that join a title and a content string with ": ".
		String text = (title.getVisibility() == View.VISIBLE ? title.getText() + ": " : "")
				+ ((TextView) dialog.findViewById(R.id.tVHeartAgeProgressDialogContent)).getText();
		// Closing the dialog here lets later checks find no progress dialog shown.
		AppRun.clickInDialog(R.id.bHeartAgeDialogOkay);
		return text;
	}

	private Object content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** From the heart-age page through the disclaimer to a filled first form. */
	private void fillForm1(String age) {
		click(R.id.bHeartAgeTakeTest);
		// Taking the test first shows a disclaimer dialog that must be accepted.
		AppRun.clickInDialog(R.id.bHeartAgeDialogProceed);
		type(R.id.eTHeartAgeAge, age);
		check(R.id.rBHeartAgeGenderMale);
		click(R.id.tVHeartAgeEthnicGroup);
		pick(0);
		click(R.id.tVHeartAgeSmoke);
		// The fourth smoking entry; the expected result in takeTheHeartAgeTest counts it as a
		// smoker (+5).
		pick(3);
	}

	/** Second form: the pickers' first values (1.8 m, 80 kg), no parent with heart disease. */
	private void fillForm2() {
		click(R.id.tVHeartAgeHeight);
		// Saving a number picker without turning it keeps its first value.
		AppRun.clickInDialog(R.id.bSettingsNPDialogSave);
		click(R.id.tVHeartAgeWeight);
		AppRun.clickInDialog(R.id.bSettingsNPDialogSave);
		check(R.id.rBHeartAgeParentsNo);
		// Moves on to the third form.
		click(R.id.bHeartAgeForm2);
	}

	@Test
	public void heartAgeStatusFromNoTestToTheFirstWeekAndWeeksTracked() throws Exception {
		mainScreen("heart.status@example.com");
		heartAgeScreen();
		// With no test taken, the page offers the test and shows no heart age.
		assertEquals(View.VISIBLE, visibility(R.id.bHeartAgeTakeTest));
		assertEquals(activity.getString(R.string.heart_age_take_test_label), text(R.id.tVHeartAgeTakeTestContent));
		assertEquals("", text(R.id.tVHeartAgeProgressAge));

		testTakenElsewhere(50);
		// Opened again so the page reloads the status with the test taken on the server.
		heartAgeScreen();
		assertEquals("50", text(R.id.tVHeartAgeProgressAge));
		assertEquals(View.GONE, visibility(R.id.bHeartAgeTakeTest));
		assertEquals(activity.getString(R.string.heart_age_progress_no_data_content), text(R.id.tVHeartAgeTakeTestContent));
		assertNull("no starter dialog for a test taken elsewhere", AppRun.shownDialog(R.id.tVHeartAgeProgressDialogContent));

		// 2500 m uploaded for today against the 2000 m daily goal.
		upload(LocalDate.now(), 500, 2000, 0);
		// Ends the first week, which shows the good-progress dialog for week 1.
		click(R.id.plusOneWeek);
		assertEquals(activity.getString(R.string.heart_age_progress_good_dialog_title) + ": "
				+ activity.getString(R.string.heart_age_progress_good_dialog_content, 1), progressDialog());
		assertEquals("1", text(R.id.tVHeartAgeProgressWeeks));
		// The plural form is chosen for a quantity of 1 and formatted with 1.
		assertEquals(activity.getResources().getQuantityString(R.plurals.heart_age_progress_in_progress_content, 1, 1), text(R.id.tVHeartAgeTakeTestContent));
	}

	@Test
	public void takeTheHeartAgeTest() throws Exception {
		mainScreen("heart.test@example.com");
		heartAgeScreen();
		// An empty age is left in the first form.
		fillForm1("");
		click(R.id.bHeartAgeForm1);
		assertEquals("an empty age keeps the first form", View.VISIBLE, visibility(R.id.tVHeartAgeAgeValidation));
		// Still on the first form, so the empty age was rejected.
		assertTrue(content() instanceof HeartAgeTakeTestFragment);
		type(R.id.eTHeartAgeAge, "45");
		click(R.id.bHeartAgeForm1);
		fillForm2();

		check(R.id.rBHeartAgeChoresterolYes);
		type(R.id.eTHeartAgeCholesterolLevel, "6.5");
		type(R.id.eTHeartAgeHDCholesterol, "1");
		check(R.id.rBHeartAgePressureYes);
		type(R.id.eTHeartAgeBloodPreasure, "130");
		type(R.id.eTHeartAgePhysicalActivity, "4");
		click(R.id.bHeartAgeForm3);
		AppRun.clickInDialog(R.id.bHeartAgeEndFormDialogProceed);

		// The replacement server's formula: 45 + 5 (smoker) + 5 (cholesterol ratio 6.5) + 1 (130 mmHg) - 2 (activity 4).
		AppRun.waitFor("the result", () -> activity.getSerializableParameter(PARAMETERS.HEART_AGE) != null);
		HeartAge heartAge = (HeartAge) activity.getSerializableParameter(PARAMETERS.HEART_AGE);
		// 45 + 5 + 5 + 1 - 2 = 54, from the formula in the comment above.
		assertEquals(54, heartAge.getHeartAge());
		assertEquals(45, heartAge.getYourAge());
		// Gives the screen time to show the starter dialog after the result.
		AppRun.idle(2000);
		assertEquals(activity.getString(R.string.heart_age_progress_starter_dialog_content), progressDialog());
		assertEquals("54", text(R.id.tVHeartAgeProgressAge));
		assertEquals(View.GONE, visibility(R.id.bHeartAgeTakeTest));

		// Opening the page again must neither lose the age nor show the starter dialog a second
		// time.
		heartAgeScreen();
		assertEquals("54", text(R.id.tVHeartAgeProgressAge));
		assertNull("the starter dialog shows once", AppRun.shownDialog(R.id.tVHeartAgeProgressDialogContent));
	}

	@Test
	public void plusOneWeekToTheEndThenRetake() throws Exception {
		mainScreen("heart.weeks@example.com");
		// A test taken elsewhere, so there is no starter dialog and no uploaded day for the first
		// week.
		testTakenElsewhere(60);
		heartAgeScreen();
		click(R.id.plusOneWeek);
		// The week ended with nothing uploaded, so the bad-progress dialog is shown.
		assertEquals(activity.getString(R.string.heart_age_progress_bad_dialog_content), progressDialog());
		// Retaking is not offered while the challenge is running.
		assertEquals(View.INVISIBLE, visibility(R.id.retakeButton));
		// Six more weeks go through the server directly, weeks 2 to 7, so the click below ends
		// week 8.
		for (int week = 2; week < 8; week++) {
			new WSHeartAge(activity).plusOneWeek(new JSONObject().put("userId", userId));
		}
		click(R.id.plusOneWeek);
		assertEquals(activity.getString(R.string.heart_age_progress_end_challenge_dialog_title) + ": "
				+ activity.getString(R.string.heart_age_progress_end_challenge_dialog_content, 0), progressDialog());
		assertEquals(View.VISIBLE, visibility(R.id.retakeButton));

		// Opens the retake question, which must not survive the recreation below.
		click(R.id.retakeButton);
		activity = screen.recreate().get(); // as when the system recreates the screen
		AppRun.idle(0);
		// The question shown before the recreation is gone afterwards.
		assertNull("the recreated question closes", AppRun.shownDialog(R.id.bHeartAgeRetakeProceed));
		click(R.id.retakeButton);
		AppRun.clickInDialog(R.id.bHeartAgeRetakeProceed);
		waitForStatus("the status after the retake");
		// After the retake, the page is back to the state with no test taken.
		assertEquals(View.VISIBLE, visibility(R.id.bHeartAgeTakeTest));
		assertEquals(View.INVISIBLE, visibility(R.id.retakeButton));
		assertEquals(activity.getString(R.string.heart_age_take_test_label), text(R.id.tVHeartAgeTakeTestContent));
		// Checks that the back end answers the user's test request with code 7 after the retake.
		assertEquals(7, new WSHeartAge(activity).getByUserTest(new JSONObject().put("userId", userId)).getInt("responseErrorCode"));
	}

	private static double miles(double metres) {
		// Expected values use the app's own conversion, so they match the plotted values exactly.
		return Util.convertDistanceUnitsFromTo(metres, Constants.DISTANCE_UNITS_TYPE.METERS, Constants.DISTANCE_UNITS_TYPE.MILES);
	}

	/** The bars of a plotted series (the first is the distance, then the goal-capped bar, then the goal). */
	private static List<Double> bars(XYPlot plot, int series) {
		// The series set is copied into a list to pick a series by its position in iteration
		// order.
		XYSeries s = new ArrayList<>(plot.getSeriesSet()).get(series);
		List<Double> bars = new ArrayList<>();
		// Stops at the first missing value, so only the leading non-null bars are returned.
		for (int i = 0; i < s.size() && s.getY(i) != null; i++) {
			bars.add(s.getY(i).doubleValue());
		}
		return bars;
	}

	@Test
	public void graphsBy7Days30DaysAnd8WeeksAndByType() throws Exception {
		mainScreen("heart.graph@example.com");
		LocalDate today = LocalDate.now();
		// Today adds up to 700 + 1600 + 500 = 2800 m and yesterday to 100 m.
		upload(today, 700, 1600, 500);
		upload(today.minusDays(1), 100, 0, 0);
		// Page 1 of the heart-age pager holds the graphs.
		heartAgeScreen().setCurrentItem(1);
		AppRun.waitFor("the graph", () -> visibility(R.id.lLGraphContent) == View.VISIBLE);
		XYPlot plot = (XYPlot) activity.findViewById(R.id.graphXYPlot);

		assertEquals(activity.getString(R.string.graphs_7days_title), plot.getTitle());
		List<Double> days = bars(plot, 0);
		// Seven daily bars, with today last at index 6.
		assertEquals(7, days.size());
		assertEquals(miles(2800), days.get(6), 1e-9);
		// Yesterday's 100 m is about 0.062 miles, under 0.1, so its bar is 0.
		assertEquals("under 0.1 draws nothing", 0, days.get(5), 0);
		// The second series caps today's 2800 m at the 2000 m goal.
		assertEquals("capped at the goal", miles(2000), bars(plot, 1).get(6), 1e-9);
		assertEquals(miles(2000), bars(plot, 2).get(6), 1e-9);

		// The type buttons plot each kind of step alone: walk 1600, run 500, stroll 700.
		check(R.id.rBGraphWalk);
		assertEquals(miles(1600), bars(plot, 0).get(6), 1e-9);
		check(R.id.rBGraphRun);
		assertEquals(miles(500), bars(plot, 0).get(6), 1e-9);
		check(R.id.rBGraphStroll);
		assertEquals(miles(700), bars(plot, 0).get(6), 1e-9);
		// Back to the total, so the ranges below plot all types.
		check(R.id.rBGraphTotal);

		SeekBar range = (SeekBar) activity.findViewById(R.id.seekBar1);
		// Progress 1 picks the 30-day range.
		range.setProgress(1);
		assertEquals(activity.getString(R.string.graphs_30days_title), plot.getTitle());
		days = bars(plot, 0);
		// The last bar holds 2900 m, today's 2800 plus yesterday's 100.
		assertEquals(miles(2900), days.get(days.size() - 1), 1e-9);
		// Progress 2 picks the 8-week range, with the current week last at index 7.
		range.setProgress(2);
		assertEquals(activity.getString(R.string.graphs_8weeks_title), plot.getTitle());
		assertEquals(8, bars(plot, 0).size());
		assertEquals(miles(2900), bars(plot, 0).get(7), 1e-9);

		// The miles icon opens an explanation dialog, which the okay button closes.
		click(R.id.iVGraphMiles);
		Dialog explanation = AppRun.shownDialog(R.id.tVChallengeTitle);
		assertEquals(activity.getString(R.string.l2_graph_dialog_message), ((TextView) explanation.findViewById(R.id.tVChallengeTitle)).getText().toString());
		AppRun.clickInDialog(R.id.bGMessageDialogOkay);
		assertFalse(explanation.isShowing());
	}

	@Test
	public void motivationPagesFromYesterdayAndTheGlobalTotals() throws Exception {
		mainScreen("heart.motivation@example.com");
		// Yesterday adds up to 1000 + 2000 + 500 = 3500 steps and metres.
		upload(LocalDate.now().minusDays(1), 1000, 2000, 500);
		// Page 2 of the heart-age pager holds the motivation pages.
		heartAgeScreen().setCurrentItem(2);
		AppRun.waitFor("the motivation pages", () -> activity.findViewById(R.id.vPMotivationPager) != null
				&& ((ViewPager) activity.findViewById(R.id.vPMotivationPager)).getAdapter() != null);
		// The expected global figure is read from the server and converted the same way the screen
		// converts it.
		double global = miles(new WSActivityData(activity).getGlobalTotals(new JSONObject()).getJSONObject("data").getDouble("total_distance"));
		ViewPager pages = (ViewPager) activity.findViewById(R.id.vPMotivationPager);
		// Four motivation pages: health zone, weight and calories, wellbeing, global challenge.
		assertEquals(4, pages.getAdapter().getCount());

		assertEquals(activity.getString(R.string.health_zone_miles, Util.formatMiles(miles(3500))), text(R.id.tVHealthZoneMiles));
		// The health-zone message for this distance.
		assertEquals(activity.getString(R.string.health_zone_message_less), text(R.id.tVHealthZoneMessage));
		pages.setCurrentItem(1);
		AppRun.idle(100);
		assertEquals(activity.getString(R.string.weightcalories_steps, 3500), text(R.id.tVWeightCaloriesSteps));
		// Calories are the 3500 steps converted to miles, times 100, truncated to an int.
		int calories = (int) (Util.convertStepsToDistance(activity, 3500, Constants.DISTANCE_UNITS_TYPE.MILES) * 100);
		assertEquals(activity.getString(R.string.weightcalories_cals_burnt, Util.formatCalories(calories)), text(R.id.tVWeightCaloriesCalsBurnt));
		pages.setCurrentItem(2);
		AppRun.idle(100);
		assertEquals(activity.getString(R.string.wellbeing_miles, Util.formatMiles(miles(3500))), text(R.id.tVWellbeingMiles));
		pages.setCurrentItem(3);
		AppRun.idle(100);
		assertEquals(activity.getString(R.string.global_challenge_miles, Util.formatMiles(global)), text(R.id.tVGlobalChallengeMiles));
	}

	@Test
	public void theFormsRejectAnswersOutsideTheirRules() throws Exception {
		mainScreen("heart.rules@example.com");
		heartAgeScreen();
		// Age 20 fills the first form but is rejected; 75 is rejected too, and 74 passes.
		fillForm1("20");
		click(R.id.bHeartAgeForm1);
		assertEquals("20 is too young", View.VISIBLE, visibility(R.id.tVHeartAgeAgeValidation));
		type(R.id.eTHeartAgeAge, "75");
		click(R.id.bHeartAgeForm1);
		assertEquals("75 is too old", View.VISIBLE, visibility(R.id.tVHeartAgeAgeValidation));
		type(R.id.eTHeartAgeAge, "74");
		click(R.id.bHeartAgeForm1);

		// Submitting the second form empty flags at least the height and the heart-problems
		// answer.
		click(R.id.bHeartAgeForm2);
		assertEquals(View.VISIBLE, visibility(R.id.tVHeartAgeHeightValidation));
		assertEquals(View.VISIBLE, visibility(R.id.tVHeartAgeHeartProblemsValidation));
		// Answering yes without ticking a parent is rejected.
		check(R.id.rBHeartAgeParentsYes);
		click(R.id.bHeartAgeForm2);
		assertEquals("yes needs a parent ticked", View.VISIBLE, visibility(R.id.tVHeartAgeParentsValidation));
		check(R.id.cBHeartAgeMother);
		// A mother's age of 19 is rejected.
		type(R.id.eTHeartAgeMotherAge, "19");
		click(R.id.bHeartAgeForm2);
		assertEquals(View.VISIBLE, visibility(R.id.tVHeartAgeMotherAgeValidation));
		// Fills the valid answers, which also switch the parents answer to no, and moves to the
		// third form.
		fillForm2();
		// Kept to check by identity that a rejected third form leaves the same fragment on screen.
		HeartAgeTakeTestFragment3 form3 = (HeartAgeTakeTestFragment3) content();

		check(R.id.rBHeartAgeChoresterolYes);
		// The total cholesterol is entered in mg/dL, so 546 is judged in that unit.
		check(R.id.rBHeartAgeChoresterolTotalLevelMg);
		type(R.id.eTHeartAgeCholesterolLevel, "546");
		type(R.id.eTHeartAgeHDCholesterol, "0.4");
		check(R.id.rBHeartAgePressureYes);
		type(R.id.eTHeartAgeBloodPreasure, "221");
		// The physical-activity field is left empty, so it is flagged as well.
		click(R.id.bHeartAgeForm3);
		assertEquals("546 mg/dL is out of range", View.VISIBLE, visibility(R.id.tVHeartAgeTotalCholesterolValidation));
		assertEquals("0.4 mmol/L is out of range", View.VISIBLE, visibility(R.id.tVHeartAgeHdlCholesterolValidation));
		assertEquals(View.VISIBLE, visibility(R.id.tVHeartAgeSystolicValidation));
		assertEquals(View.VISIBLE, visibility(R.id.tVHeartAgePhysicalActivityValidation));
		// No confirmation dialog was shown, and the identity check shows the screen did not move
		// on.
		assertNull(AppRun.shownDialog(R.id.bHeartAgeEndFormDialogProceed));
		assertTrue(content() == form3);
		// A blood pressure of "." alone is rejected as no number.
		type(R.id.eTHeartAgeBloodPreasure, ".");
		click(R.id.bHeartAgeForm3);
		assertEquals("a lone point is no number", View.VISIBLE, visibility(R.id.tVHeartAgeSystolicValidation));
	}

	@Test
	public void anAccountTheBackEndDoesNotKnowGetsItsMessages() throws Exception {
		AppRun.startBackEnd();
		// The user is stored on the phone only, with an id the back end has never issued.
		storedUserStarts(new JSONObject().put("id", "987654").put("email", "heart.gone@example.com").put("first_name", "Gus").put("last_name", "Gone"));
		heartAgeScreen();
		fillForm1("40");
		click(R.id.bHeartAgeForm1);
		fillForm2();
		// Every yes-or-no question is answered no, so only the activity number is needed to pass
		// the third form.
		check(R.id.rBHeartAgeChoresterolNo);
		check(R.id.rBHeartAgePressureNo);
		check(R.id.rBHeartAgeHighPressureNo);
		check(R.id.rBHeartAgeMedicationPressureNo);
		type(R.id.eTHeartAgePhysicalActivity, "2");
		click(R.id.bHeartAgeForm3);
		AppRun.clickInDialog(R.id.bHeartAgeEndFormDialogProceed);
		AppRun.waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
		// The server's refusal is shown as this toast, and no heart age is stored.
		assertEquals(activity.getString(R.string.error_message_login_forgot_error), ShadowToast.getTextOfLatestToast());
		assertNull(activity.getSerializableParameter(PARAMETERS.HEART_AGE));
		// The app stays on the third form after the refusal.
		assertTrue(content() instanceof HeartAgeTakeTestFragment3);

		heartAgeScreen().setCurrentItem(1);
		AppRun.waitFor("the graph's answer", () -> AppRun.shownDialog(R.id.tVChallengeTitle) != null);
		// The graph page shows the server's message text in a dialog.
		assertEquals("Unknown user", ((TextView) AppRun.shownDialog(R.id.tVChallengeTitle).findViewById(R.id.tVChallengeTitle)).getText().toString());
	}
}
