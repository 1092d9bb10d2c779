/*
 * A Runnable that, when run, passes its one PayExtendInfo and context to SdkProxy.doPayExtend.
 */
package com.belsanex.cn.ganga.proxy;

import android.content.Context;

import com.belsanex.cn.ganga.base.PayExtendInfo;

/**
 * Has the channel's pay-extend pay.
 */
class PayExtendedTask implements Runnable {
	private SdkProxy proxy;
	private Context context;
	private PayExtendInfo info;

	PayExtendedTask(SdkProxy proxy, Context context, PayExtendInfo info) {
		this.proxy = proxy;
		this.context = context;
		this.info = info;
	}

	@Override
	public void run() {
		// Unlike PayItemTask, nothing is caught here, so any exception thrown by doPayExtend
		// leaves run.
		proxy.doPayExtend(context, info);
	}
}
