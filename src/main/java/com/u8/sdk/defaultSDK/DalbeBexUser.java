/*
 * Adapts the U8 user interface to the WeiUUSDK singleton. Constructing it initializes that
 * singleton with U8's SDK parameters, and login, switchLogin and logout are forwarded to it
 * unchanged.
 */
package com.u8.sdk.defaultSDK;

import android.app.Activity;

import com.u8.sdk.U8DefaultUserAdapter;
import com.u8.sdk.U8SDK;
import com.u8.sdk.utils.Arrays;

public class DalbeBexUser extends U8DefaultUserAdapter{
	
	/**
	 * isSupportMethod returns true only for these three names, matched through Arrays.contain.
	 */
	private String[] supportedMethods = new String[]{"login","switchLogin","logout"};

	public DalbeBexUser(Activity context) {
		super();
		WeiUUSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods, methodName);
	}

	@Override
	public void login() {
		WeiUUSDK.getInstance().login();
	}

	@Override
	public void logout() {
		WeiUUSDK.getInstance().logout();
	}

	@Override
	public void switchLogin() {
		WeiUUSDK.getInstance().switchLogin();
	}
	
	

}
