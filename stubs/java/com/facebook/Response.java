// Stand-in for the Facebook Android SDK 3.x class com.facebook.Response: the (empty) answer handed to Request callbacks.
package com.facebook;

public class Response {

	Response() {
	}
}
