/*
 * Runs the start as a single test. It starts the server and restarts the app with the map packages
 * installed, and optionally stores a user. Then InitActivity is built and the clock runs two
 * seconds. OK is pressed while any dialog shows, and a returning user waits for the launcher to
 * finish. Whatever activity the launcher started is built from that intent, and the last
 * activity's decor view is drawn and saved.
 */
package com.solrara.groundmiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solrara.groundmiles.login.data.WSLogin;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.util.Util;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under its host here (the README's start command, not a test): the back end's
 * replacement server, then the application and the launcher from the manifest; the one-time
 * prompts are answered with OK, and the screen reached is saved as target/start.png. With
 * -Dreturning=true a user is signed up first and stored, as after a login.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		AppRun.startBackEnd();
		AppRun.restartWithPlayServices();
		// Boolean.getBoolean reads the JVM system property, so only -Dreturning=true takes the
		// returning path.
		boolean returning = Boolean.getBoolean("returning");
		if (returning) {
			JSONObject account = new JSONObject().put("email", "walker@example.com").put("password", Util.md5("walk1234"))
					.put("first_name", "Wendy").put("last_name", "Walker");
			JSONObject response = new WSLogin(RuntimeEnvironment.getApplication()).createUser(account);
			// The answer's data is stored as the active user, in the same way a login stores it.
			User.parseLoginUserInfo(RuntimeEnvironment.getApplication(), response.getJSONObject("data"));
		}
		Activity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
		AppRun.idle(2000);
		// Each pass clicks OK in the newest dialog that has that button, so stacked prompts are
		// answered one by one.
		while (AppRun.shownDialog() != null) {
			AppRun.clickInDialog(R.id.bGMessageDialogOkay);
		}
		final Activity launcher = activity;
		if (returning) {
			// For a returning user, the launcher has to finish within waitFor's limit before its
			// started intent is read.
			AppRun.waitFor("the main screen", () -> launcher.isFinishing());
		}
		// The result is null when the launcher started nothing, and then the launcher itself is
		// drawn.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			activity = Robolectric.buildActivity(shadowOf(next).getIntentClass().asSubclass(Activity.class), next).setup().get();
			AppRun.idle(1000);
		}
		View screen = activity.getWindow().getDecorView();
		// The configuration is 360 by 640 dp at xhdpi, twice the base density, so a full-screen
		// decor view gives a bitmap of 720 by 1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
