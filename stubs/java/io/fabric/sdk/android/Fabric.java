// Stand-in for the Fabric class io.fabric.sdk.android.Fabric: starts no kit and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

	private Fabric() {
	}

	/**
	 * Returns void, whereas Fabric's with returns the Fabric instance.
	 */
	public static void with(Context context, Kit... kits) {
	}
}
