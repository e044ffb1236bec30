// Stand-in for the Baidu map SDK 2.x internal class com.baidu.mapapi.a: the engine message handler that passes each message to its BMapManager.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class a extends Handler {

	private final BMapManager manager;

	a(BMapManager manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		manager.handleEngineMessage(msg);
	}
}
