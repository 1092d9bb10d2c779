package com.u8.sdk;

import android.app.Activity;

import com.u8.sdk.utils.Arrays;

/**
 * The YiJie pay plug-in: hands the payment to YiJieSDK, which YiJieUser has set up.
 */
public class YiJiePay implements IPay {

	private String[] supportedMethods = {"pay"};

	public YiJiePay(Activity activity) {
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods, methodName);
	}

	@Override
	public void pay(PayParams data) {
		YiJieSDK.getInstance().pay(data);
	}
}
