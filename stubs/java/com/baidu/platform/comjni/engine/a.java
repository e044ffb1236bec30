// Stand-in for the Baidu map SDK 2.x internal class com.baidu.platform.comjni.engine.a: registers handlers for native engine messages; no native engine sends any here.
package com.baidu.platform.comjni.engine;

import android.os.Handler;

public class a {

	/**
	 * Registers a handler for a message code.
	 */
	public static void a(int what, Handler handler) {
	}

	/**
	 * Unregisters a handler for a message code.
	 */
	public static void b(int what, Handler handler) {
	}
}
