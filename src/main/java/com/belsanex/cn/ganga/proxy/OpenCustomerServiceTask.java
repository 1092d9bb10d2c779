package com.belsanex.cn.ganga.proxy;

import android.app.Activity;
import android.util.Log;

/**
 * Asks the channel's user manager to open its customer service; with none it logs.
 */
class OpenCustomerServiceTask implements Runnable {
	private SdkProxy proxy;
	private Activity activity;

	OpenCustomerServiceTask(SdkProxy proxy, Activity activity) {
		this.proxy = proxy;
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			SdkProxy.userManagerOf(proxy, activity).openCustomerService(activity);
		} catch (Exception e) {
			Log.w(proxy.logTag, "openCustomerService e = " + e.toString());
		}
	}
}
