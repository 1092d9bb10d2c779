package com.belsanex.cn.ganga.proxy;

import android.app.Activity;
import android.util.Log;

import com.belsanex.cn.ganga.helper.SFOnlineInitListener;

/**
 * Runs the channel plugin's init and gives the channel the game's init listener; when the channel
 * takes none, the listener hears that init failed.
 */
class InitSdkTask implements Runnable {
	private SdkProxy proxy;
	private Activity activity;
	private SFOnlineInitListener listener;

	InitSdkTask(SdkProxy proxy, Activity activity, SFOnlineInitListener listener) {
		this.proxy = proxy;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void run() {
		proxy.initPlugin(activity);
		if (!proxy.registerInitListener(activity, listener)) {
			Log.w(proxy.logTag, "initSdk: no init listener");
			listener.onResponse("fail", "no init listener");
		}
	}
}
