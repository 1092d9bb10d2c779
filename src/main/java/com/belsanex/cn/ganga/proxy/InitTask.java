package com.belsanex.cn.ganga.proxy;

import android.app.Activity;
import android.util.Log;

/**
 * Loads the channel's plugin, then hands the activity's creation to the channel's activity stub.
 */
class InitTask implements Runnable {
	private SdkProxy proxy;
	private Activity activity;

	InitTask(SdkProxy proxy, Activity activity) {
		this.proxy = proxy;
		this.activity = activity;
	}

	@Override
	public void run() {
		proxy.checkAndLoadPlugin(activity);
		try {
			SdkProxy.activityStubOf(proxy, activity).onCreate(activity);
		} catch (Exception e) {
			Log.w(proxy.logTag, "init e = " + e.toString());
		}
	}
}
