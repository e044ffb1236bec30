// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.utils.PermissionCheck: the map key check; with no key server here it starts no check and reports no result.
package com.baidu.mapapi.utils;

import android.content.Context;

public class PermissionCheck {

	/**
	 * Result of a key check: a is the status (0 ok, -1 error), b the code, c and d the ids the
	 * manager passes on, e the message.
	 */
	public static class a {
		public int a;
		public int b;
		public String c;
		public String d;
		public String e;
	}

	public interface b {
		void onGetPermissionCheckResult(a result);
	}

	public static void init(Context context, String key, String appName, String signature) {
	}

	public static void setPermissionCheckResultListener(b resultListener) {
	}

	/**
	 * Starts no check (no key server here); returns true as a started check would.
	 */
	public static boolean check() {
		return true;
	}

	public static void destory() {
	}
}
