/*
 * Gives every test class the Robolectric runner and one shared clean-up after each test.
 */
package com.solrara.groundmiles;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: each test starts the app afresh under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Lets the loaders finish, then drops what outlives the test: the database helper and Parse's set-up. */
	@After
	public void resetStatics() throws Exception {
		// Loaders are waited for before the helper is released and Parse is cleared, so no loader
		// result arrives after the clean-up.
		AppRun.loadersDone();
		OpenHelperManager.releaseHelper();
		ParseReset.reset();
	}
}
