package com.u8.sdk;

/**
 * What the app hears from U8SDK.
 */
public interface IU8SDKListener {

	public void onResult(int code, String msg);

	/**
	 * The U8 server's answer to the channel's login result; null when it failed.
	 */
	public void onLoginResult(UToken authResult);

	public void onLogout();
}
