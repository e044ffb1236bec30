// Stand-in for the Facebook Android SDK 3.x class com.facebook.Settings: install reporting, which reaches no server here.
package com.facebook;

import android.content.Context;

public final class Settings {

	private Settings() {
	}

	public static void publishInstallAsync(Context context, String applicationId) {
	}
}
