// Stand-in for the Baidu map SDK 2.x internal class com.baidu.platform.comapi.d.c: takes the two ids of a passed key check for the engine; no engine here.
package com.baidu.platform.comapi.d;

public class c {

	public static void a(String first, String second) {
	}
}
