package com.belsanex.cn.ganga.proxy;

import android.content.Context;
import android.util.Log;

import com.belsanex.cn.ganga.base.ICharger;
import com.belsanex.cn.ganga.base.PayInfo;

/**
 * Has the channel's charger pay an amount of a unit; with no charger the pay fails.
 */
class PayByUnitTask implements Runnable {
	private SdkProxy proxy;
	private Context context;
	private PayInfo info;

	PayByUnitTask(SdkProxy proxy, Context context, PayInfo info) {
		this.proxy = proxy;
		this.context = context;
		this.info = info;
	}

	@Override
	public void run() {
		ICharger charger = null;
		try {
			charger = SdkProxy.chargerOf(proxy, context);
		} catch (Exception e) {
			Log.w(proxy.logTag, "pay e = " + e.toString());
		}
		if (charger == null)
			info.listener.onFailed("no charger");
		else
			charger.pay(context, info);
	}
}
