package com.belsanex.cn.ganga.proxy;

import android.app.Activity;
import android.util.Log;

/**
 * Asks the channel's user manager to open its user center; with none it logs.
 */
class OpenUserCenterTask implements Runnable {
	private SdkProxy proxy;
	private Activity activity;

	OpenUserCenterTask(SdkProxy proxy, Activity activity) {
		this.proxy = proxy;
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			SdkProxy.userManagerOf(proxy, activity).openUserCenter(activity);
		} catch (Exception e) {
			Log.w(proxy.logTag, "openUserCenter e = " + e.toString());
		}
	}
}
