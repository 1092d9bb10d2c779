/*
 * Adapts U8's user adapter to YiJieSDK. The constructor initialises the SDK from U8SDK's
 * parameters, and login, switchLogin, exit and submitExtraData each delegate to the singleton.
 */
package com.u8.sdk;

import android.app.Activity;

import com.u8.sdk.utils.Arrays;

public class YiJieUser extends U8UserAdapter{

	/**
	 * isSupportMethod returns true only for these four names, so logout is not listed and its
	 * override does nothing.
	 */
	private String[] supportedMethods = {"login", "switchLogin", "submitExtraData","exit"};

	
	public YiJieUser(Activity activity){
		YiJieSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
		
	}
	
	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods, methodName);
	}

	@Override
	public void exit() {
		YiJieSDK.getInstance().exit();
	}
	
	@Override
	public void login() {
		YiJieSDK.getInstance().login();
	}

	@Override
	public void switchLogin() {
		YiJieSDK.getInstance().switchLogin();
		}

	@Override
	public void submitExtraData(UserExtraData userExtraData) {
		YiJieSDK.getInstance().submitGameDatas(userExtraData);
	}

	@Override
	public void logout(){

	}
}
