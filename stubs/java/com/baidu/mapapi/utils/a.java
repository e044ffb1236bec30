// Stand-in for the Baidu map SDK 2.x internal class com.baidu.mapapi.utils.a: gives the app's identity string for the key check (here its package name).
package com.baidu.mapapi.utils;

import android.content.Context;

public class a {

	public static String a(Context context) {
		return context.getPackageName();
	}
}
