// Stand-in for the Baidu map SDK 2.x internal class com.baidu.platform.comapi.d.a: hands the app context to the engine's statistics; no engine here.
package com.baidu.platform.comapi.d;

import android.content.Context;

public class a {

	public static void a(Context context) {
	}
}
