// Stand-in for the Baidu map SDK 2.x internal class com.baidu.platform.comapi.a_2: the map engine's init/start/stop/destroy; no native engine, so each step just succeeds.
package com.baidu.platform.comapi;

import android.content.Context;

public class a_2 {

	/**
	 * True while the engine is initialised.
	 */
	public static boolean a_4 = false;

	/**
	 * Initialises the engine.
	 */
	public boolean a(Context context) {
		a_4 = true;
		return true;
	}

	/**
	 * Starts the engine.
	 */
	public boolean a() {
		return true;
	}

	/**
	 * Stops the engine.
	 */
	public boolean b() {
		return true;
	}

	/**
	 * Destroys the engine.
	 */
	public void c() {
		a_4 = false;
	}
}
