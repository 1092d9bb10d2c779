package com.belsanex.cn.ganga.proxy;

import android.app.Activity;
import android.util.Log;

import com.belsanex.cn.ganga.base.IActivityStub;

/**
 * Hands one lifecycle event of the game activity to the channel's activity stub; with no stub it
 * logs.
 */
public abstract class ActivityStubTask implements Runnable {
	private SdkProxy proxy;
	private Activity activity;

	public ActivityStubTask(SdkProxy proxy, Activity activity) {
		this.proxy = proxy;
		this.activity = activity;
	}

	protected abstract void call(IActivityStub stub);

	@Override
	public final void run() {
		try {
			call(SdkProxy.activityStubOf(proxy, activity));
		} catch (Exception e) {
			Log.w(proxy.logTag, "activityStub e = " + e.toString());
		}
	}
}
