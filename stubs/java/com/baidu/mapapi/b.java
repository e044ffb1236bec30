// Stand-in for the Baidu map SDK 2.x internal class com.baidu.mapapi.b: the network-change receiver BMapManager registers; there is no map engine to tell, so it does nothing.
package com.baidu.mapapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class b extends BroadcastReceiver {

	/**
	 * Reads the current network state for the engine; no engine here.
	 */
	void a(Context context) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
