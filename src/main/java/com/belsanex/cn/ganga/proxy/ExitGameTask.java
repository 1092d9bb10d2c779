package com.belsanex.cn.ganga.proxy;

import android.app.Activity;
import android.util.Log;

import com.belsanex.cn.ganga.base.IExiter;
import com.belsanex.cn.ganga.helper.SFOnlineExitListener;

/**
 * Shows the channel's exit UI; when the channel has no exiter, the listener shows the game's own.
 */
class ExitGameTask implements Runnable {
	private SdkProxy proxy;
	private Activity activity;
	private SFOnlineExitListener listener;

	ExitGameTask(SdkProxy proxy, Activity activity, SFOnlineExitListener listener) {
		this.proxy = proxy;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void run() {
		IExiter exiter = null;
		try {
			exiter = SdkProxy.exiterOf(proxy, activity);
		} catch (Exception e) {
			Log.w(proxy.logTag, "exitGame e = " + e.toString());
		}
		if (exiter == null)
			listener.onNoExiterProvide();
		else
			exiter.exit(activity, listener);
	}
}
