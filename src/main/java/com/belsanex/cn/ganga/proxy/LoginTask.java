package com.belsanex.cn.ganga.proxy;

import android.app.Activity;
import android.util.Log;

import com.belsanex.cn.ganga.base.IUserManager;

/**
 * Logs in through the channel's user manager, which answers SdkProxy; with no user manager the
 * login fails.
 */
class LoginTask implements Runnable {
	private SdkProxy proxy;
	private Activity activity;
	private Object customParams;

	LoginTask(SdkProxy proxy, Activity activity, Object customParams) {
		this.proxy = proxy;
		this.activity = activity;
		this.customParams = customParams;
	}

	@Override
	public void run() {
		IUserManager userManager = null;
		try {
			userManager = SdkProxy.userManagerOf(proxy, activity);
		} catch (Exception e) {
			Log.w(proxy.logTag, "login e = " + e.toString());
		}
		if (userManager == null)
			proxy.onLoginFailed("no user manager", customParams);
		else
			userManager.login(activity, customParams, proxy);
	}
}
