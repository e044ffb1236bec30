// Stand-in for org.jivesoftware.smack.SmackAndroid (Smack's Android setup, in no served Smack 4.0.7 jar): on this JVM Smack's Java SE defaults (DNS, SASL) already work, so there is nothing to set up.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

	private SmackAndroid() {
	}

	public static SmackAndroid init(Context context) {
		// Makes a new instance on every call, whereas Smack's init keeps one instance and returns
		// it.
		return new SmackAndroid();
	}

	public void onDestroy() {
	}
}
