/*
 * Clears both of Parse's static plugin registries so the next Parse initialisation begins from an
 * empty set-up.
 */
package com.parse;

/**
 * Parse keeps its set-up in static fields, which outlive Robolectric's application between tests;
 * the app initialises Parse in every test's onCreate.
 */
public final class ParseReset {

	private ParseReset() {
	}

	public static void reset() {
		ParseCorePlugins.getInstance().reset();
		ParsePlugins.reset();
	}
}
