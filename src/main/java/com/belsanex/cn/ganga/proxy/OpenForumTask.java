package com.belsanex.cn.ganga.proxy;

import android.app.Activity;
import android.util.Log;

/**
 * Asks the channel's user manager to open its forum; with none it logs.
 */
class OpenForumTask implements Runnable {
	private SdkProxy proxy;
	private Activity activity;

	OpenForumTask(SdkProxy proxy, Activity activity) {
		this.proxy = proxy;
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			SdkProxy.userManagerOf(proxy, activity).openForum(activity);
		} catch (Exception e) {
			Log.w(proxy.logTag, "openForum e = " + e.toString());
		}
	}
}
