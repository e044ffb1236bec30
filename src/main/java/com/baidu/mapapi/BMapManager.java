/*
 * Manages a native map engine tied to the Application context. init creates the engine object and
 * registers a handler for engine messages 2000 and 2010. Only when comApi.a(context) returns true
 * does it also register a connectivity receiver, start the engine and run a permission check.
 * Permission results arrive in onGetPermissionCheckResult, which reposts them to the engine
 * handler as message 2012 for handleEngineMessage to interpret. Network and permission state is
 * forwarded to a static listener shared by all instances. destroy stops the engine, unregisters
 * what init registered and clears that shared state.
 */
package com.baidu.mapapi;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.utils.PermissionCheck;
import com.baidu.platform.comapi.a_2;
import com.baidu.platform.comapi.d.c;

/**
 * Main class of map
 * </p>
 * Used to initialize MapEngine
 * <br>
 * used as Application object 
 * <br>
 * 用于初始化MapEngine
 * <br>
 * 需要在application中使用
 */
public class BMapManager implements PermissionCheck.b {
	// internal variables.
	// 以下代码为内部使用变量：
	static MKGeneralListener generalListener = null;
	private a_2 comApi;
	private Handler engineHandler;
	private String appName;
	private Context context;
	/**
	 * Set on the first -300 or -200 result, so network state 2 from that path is reported once per
	 * instance.
	 */
	private boolean networkErrorReported ;
	private b receiver;
	// internal variables - end.
	// 以上代码为内部使用变量，开发者请勿访问

	public BMapManager(Context context) {
		this.comApi = null;
		this.engineHandler = null;
		this.appName = null;
		this.networkErrorReported = false;
		this.receiver = null;

		// Only an Application context is accepted; it is kept for receiver registration until
		// destroy clears it.
		if (!(context instanceof Application)) {
			throw new IllegalArgumentException(
					"BMapManager is a Globle object , context should be a Application context");
		}

		this.context = context;
		this.receiver = new b();
	}

	static {
		// Loaded once, when the class is initialized, before any constructor runs.
		System.loadLibrary("BaiduMapSDK_v2_4_0");
	}

	private void registerNetworkReceiver() {
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		localIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		// Skipped after destroy, which nulls both fields.
		if ((this.context != null) && (this.receiver != null)) {
			this.context.registerReceiver(this.receiver, localIntentFilter);
		}
	}

	private void unregisterNetworkReceiver() {
		if ((this.receiver != null) && (this.context != null)) {
			this.context.unregisterReceiver(this.receiver);
		}
	}

	/**
	 * destroy instance
	 * </p>
	 * 销毁地图引擎
	 */
	public void destroy() {
		// stop runs while comApi is still set; the handler is then removed from both message ids
		// it was registered for in init.
		stop();
		if (this.engineHandler != null) {
			com.baidu.platform.comjni.engine.a.b(2000, this.engineHandler);
			com.baidu.platform.comjni.engine.a.b(2010, this.engineHandler);
			this.engineHandler = null;
		}

		PermissionCheck.destory();
		unregisterNetworkReceiver();
		this.comApi.c();
		generalListener = null;
		this.receiver = null;
		this.context = null;
	}

	public Context getContext() {
		return this.context;
	}

	public void handleEngineMessage(Message msg) {
		// Messages are ignored before init creates comApi, and whenever the static flag a_2.a_4 is
		// false.
		if (this.comApi == null) {
			return;
		}

		if (!a_2.a_4) {
			return;
		}

		// For 2010, arg2 values 1 and 4 rerun the permission check; other values do nothing.
		if (msg.what == 2010) {
			switch (msg.arg2) {
			case 1:
			case 4:
				// 网络授权成功之后也进行引擎鉴权。
				PermissionCheck.check();

				break;
			}
		} else if (msg.what == 2012) {
			
			//回传权限检查结果
			if (generalListener != null) {
				// In 2012, arg2 is result.b, passed on as the permission state, and arg1 is
				// result.a.
				generalListener.onGetPermissionState(msg.arg2);
			}

			switch (msg.arg1) {
			case -300:
			case -200:
				// Example: a first arg1 of -200 reports network state 2 and sets the flag; a later
				// -300 reports nothing.
				if ((this.networkErrorReported) || (generalListener == null)) {
					break;
				}
				this.networkErrorReported = true;
				generalListener.onGetNetworkState(2);
			}
		} else {
			// For any other id, arg2 3 maps to network state 3, and arg2 2, 404 or 5 map to state
			// 2.
			if ((msg.arg2 == 3) && (generalListener != null)) {
				generalListener.onGetNetworkState(3);
			}
			if (((msg.arg2 == 2) || (msg.arg2 == 404) || (msg.arg2 == 5))
					&& (generalListener != null)) {
				generalListener.onGetNetworkState(2);
			}
		}
	}

	/**
	 * init MapEngine, has to call this before use MapEngine/MapActivity
	 * </p>
	 * initialize会执行鉴权操作
	 * 
	 * @param mKey
	 *            key for authorization 鉴权mKey
	 * @param listener
	 *            set network/permission check listener 设定网络和授权信息接收的监听者
	 * 
	 * @return initialize success or not 是否初始化成功
	 */
	public boolean init(String mKey, MKGeneralListener listener) {
		try {
			this.appName = this.context.getPackageManager()
					.getPackageInfo(this.context.getPackageName(), 0)
					.applicationInfo.loadLabel(
							this.context.getPackageManager()).toString();
		} catch (Exception e) {
			// A failed label lookup leaves the app name null and init continues.
			this.appName = null;
		}

		if (this.comApi == null) {
			// Repeated init calls reuse an existing comApi.
			this.comApi = new a_2();
		}
		
		// Each init replaces the static listener, so the most recent caller across instances
		// receives callbacks.
		generalListener = listener;
		// A new handler is created and registered on every init call.
		this.engineHandler = new a(this);
		com.baidu.platform.comjni.engine.a.a(2000, this.engineHandler);
		com.baidu.platform.comjni.engine.a.a(2010, this.engineHandler);

		// When this returns false, the receiver, start and permission steps are skipped and init
		// returns false.
		boolean check = this.comApi.a(this.context);
		if (check) {
			registerNetworkReceiver();
			start();
			com.baidu.platform.comapi.d.a.a(this.context);

			if (this.receiver != null) {
				this.receiver.a(this.context);
			}

			PermissionCheck.init(this.context, mKey, this.appName,
					com.baidu.mapapi.utils.a.a(this.context));

			// The listener is set before check runs; the result of check becomes the result of
			// init.
			PermissionCheck.setPermissionCheckResultListener(this);
			check = PermissionCheck.check();
		}
		
		return check;
	}

	@Override
	public void onGetPermissionCheckResult(PermissionCheck.a result) {
		if (result == null) {
			return;
		}

		// Every non-null result is posted; posting is skipped once destroy has nulled the handler.
		if (this.engineHandler != null) {
			Message.obtain(this.engineHandler, 2012, result.a, result.b, null)
					.sendToTarget();
		}

		// result.a of -1 logs the error, 0 passes result.c and result.d as strings to c.a, and any
		// other value is only posted.
		switch (result.a) {
		case -1:
			Log.e("baidumapsdk", "Authentication Error,status: " + result.b
					+ " message: " + result.e);
			break;

		case 0:
			c.a(result.c + "", result.d + "");
			break;
		}
	}

	/**
	 * start MapEngine, invoked by init, but user could call again.
	 * </p>
	 * 通常通过init方法已经启动，用户也可单独调用此方法
	 */
	public boolean start() {
		boolean ret = this.comApi.a();
		return ret;
	}

	/**
	 * stop MapEngine
	 * </p>
	 * 停止地图引擎
	 * 
	 * @return result of stopping the engine, false if it was never initialized
	 */
	public boolean stop() {
		boolean stopped = this.comApi != null ? this.comApi.b() : false;
		return stopped;
	}
}
