/*
 * InitSdkTask reports a channel that takes no listener as onResponse with the tag "fail".
 */
package com.belsanex.cn.ganga.helper;

public interface SFOnlineInitListener {

	void onResponse(String tag, String value);
}
