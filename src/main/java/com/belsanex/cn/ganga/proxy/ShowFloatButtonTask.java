package com.belsanex.cn.ganga.proxy;

import android.app.Activity;
import android.util.Log;

/**
 * Asks the channel's activity stub to show its float button; with none it logs.
 */
class ShowFloatButtonTask implements Runnable {
	private SdkProxy proxy;
	private Activity activity;

	ShowFloatButtonTask(SdkProxy proxy, Activity activity) {
		this.proxy = proxy;
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			SdkProxy.activityStubOf(proxy, activity).showFloatButton(activity);
		} catch (Exception e) {
			Log.w(proxy.logTag, "showFloatButton e = " + e.toString());
		}
	}
}
