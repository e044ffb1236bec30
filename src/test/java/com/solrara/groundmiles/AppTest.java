package com.solrara.groundmiles;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: each test starts the app afresh under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@After
	public void resetStatics() {
		ParseReset.reset();
	}
}
