package com.belsanex.cn.ganga.proxy;

import android.app.Activity;
import android.util.Log;

/**
 * Asks the channel's activity stub to hide its float button; with none it logs.
 */
class HideFloatButtonTask implements Runnable {
	private SdkProxy proxy;
	private Activity activity;

	HideFloatButtonTask(SdkProxy proxy, Activity activity) {
		this.proxy = proxy;
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			SdkProxy.activityStubOf(proxy, activity).hideFloatButton(activity);
		} catch (Exception e) {
			Log.w(proxy.logTag, "hideFloatButton e = " + e.toString());
		}
	}
}
