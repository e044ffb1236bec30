package com.solrara.groundmiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.solrara.groundmiles.howtouse.HowToUseFragment;
import com.solrara.groundmiles.login.LoginSelectOptionFragment;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.InitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Launch routing in InitActivity. */
public class LaunchTest extends AppTest {

	private static Fragment content(InitActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.rLInitFragmentContent);
	}

	@Test
	public void firstLaunchGoesFromTheSplashThroughThePromptsToHowToUse() {
		AppRun.restartWithPlayServices();
		InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
		assertEquals("SplashFragment", content(activity).getClass().getSimpleName());

		AppRun.idle(2000);
		TextView message = (TextView) AppRun.shownDialog().findViewById(R.id.tVChallengeTitle);
		assertEquals(activity.getString(R.string.push_notifications_enable_message), message.getText().toString());
		AppRun.clickInDialog(R.id.bGMessageDialogOkay);
		assertTrue(activity.getBooleanParameter(BupaGroundMilesApp.PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED, false));

		message = (TextView) AppRun.shownDialog().findViewById(R.id.tVChallengeTitle);
		assertEquals(activity.getString(R.string.location_dialog_message), message.getText().toString());
		AppRun.clickInDialog(R.id.bGMessageDialogCancel);

		assertTrue(content(activity) instanceof HowToUseFragment);
	}

	@Test
	public void launchWithExtrasGoesStraightToTheLoginOptions() {
		Intent intent = new Intent().putExtra("logout", true);
		InitActivity activity = Robolectric.buildActivity(InitActivity.class, intent).setup().get();
		AppRun.idle(0);
		assertTrue(content(activity) instanceof LoginSelectOptionFragment);
	}
}
