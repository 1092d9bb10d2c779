package com.belsanex.cn.ganga.proxy;

import android.util.Log;

import com.belsanex.cn.ganga.base.LoginInfo;

/**
 * Reports a channel login to the SDK's server in the background. Its address is one of the SDK's
 * hidden names, which stay hidden here, so the report can only log that it has none.
 */
class LoginReporter {

	void report(final LoginInfo info) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.w("sfwarning", "login report: no address, productCode = " + info.productCode + " channelUserId = " + info.channelUserId);
			}
		}).start();
	}
}
