package com.u8.sdk.defaultSDK;

import android.app.Activity;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;
import com.u8.sdk.utils.Arrays;

/**
 * Pay plug-in (type 8) that hands pay to the WeiUUSDK singleton, which DalbeBexUser initializes.
 */
public class DalbeBexPay implements IPay {

	private String[] supportedMethods = new String[]{"pay"};

	public DalbeBexPay(Activity context) {
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods, methodName);
	}

	@Override
	public void pay(PayParams data) {
		WeiUUSDK.getInstance().pay(data);
	}
}
