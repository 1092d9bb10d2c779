package com.belsanex.cn.ganga.proxy;

import android.app.Activity;
import android.util.Log;

import com.belsanex.cn.ganga.base.IUserManager;

/**
 * Logs out through the channel's user manager, which answers SdkProxy; with none it logs.
 */
public class LogoutTask implements Runnable {
	private SdkProxy proxy;
	private Activity activity;
	private Object customParams;

	public LogoutTask(SdkProxy proxy, Activity activity, Object customParams) {
		this.proxy = proxy;
		this.activity = activity;
		this.customParams = customParams;
	}

	@Override
	public void run() {
		try {
			SdkProxy.userManagerOf(proxy, activity).logout(activity, customParams, proxy);
		} catch (Exception e) {
			Log.w(proxy.logTag, "logout e = " + e.toString());
		}
	}
}
