/*
 * Static helpers shared by the tests. startBackEnd brings up the replacement server,
 * restartWithPlayServices reruns the application's start-up, and the rest drive the main looper
 * and the dialogs. Robolectric runs posted main-thread work only when the looper is idled, so
 * every waiting helper idles it. waitFor also gives real time to threads that run outside the
 * looper.
 */
package com.solrara.groundmiles;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.parse.ParseReset;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app under Robolectric for the job tests: the back end's replacement server on the
 * port of base_url, the main looper's clock, and the dialogs the app shows.
 */
public final class AppRun {

	private AppRun() {
	}

	public static void startBackEnd() throws java.io.IOException {
		try {
			stubserver.Server.start(8765);
		} catch (java.net.BindException e) {
			// served already by the copy of Server in another Robolectric sandbox of this JVM
			// (test classes with their own @Config instrumentation get their own class loader)
		}
	}

	/**
	 * Starts the app again as on a device with Play services and Google Maps installed: the
	 * application's onCreate runs anew over the stored parameters.
	 */
	public static void restartWithPlayServices() {
		Application app = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "com.google.android.gms", "com.google.android.apps.maps" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.enabled = true;
			// Each package is installed as enabled in the shadow package manager before onCreate
			// runs again.
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		// Parse's set-up from the earlier onCreate is cleared first, because onCreate initialises
		// Parse again.
		ParseReset.reset();
		app.onCreate();
	}

	/** Runs the main looper's clock forward by the given time. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper while loaders work on their own threads, until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The limit is 20 seconds of real time, polled every 20 ms, and the looper is idled before
		// each check so posted results are delivered.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// The condition is checked once more after the limit, so one that became true during the
		// last sleep still passes.
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Runs the main looper until the loaders' threads are idle and their results delivered. */
	public static void loadersDone() throws Exception {
		Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
		pool.setAccessible(true);
		ThreadPoolExecutor loaders = (ThreadPoolExecutor) pool.get(null);
		// Both the running count and the queue must be empty, so a task that is queued but not yet
		// started still counts as work.
		waitFor("the loaders", () -> loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty());
		// Runs whatever the finished tasks posted to the main looper.
		idle(0);
	}

	public static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is considered, so an older one still showing underneath is
		// not returned.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The newest dialog on screen that has the view (a badge pop-up may come on top of a message), or null. */
	public static Dialog shownDialog(int viewId) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/** Clicks a view of the newest dialog on screen that has it. */
	public static void clickInDialog(int viewId) {
		// performClick returns true only when a click listener ran, so the assertion fails on a
		// view that does nothing. The looper is idled afterwards to run what the click posted.
		assertTrue(shownDialog(viewId).findViewById(viewId).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
