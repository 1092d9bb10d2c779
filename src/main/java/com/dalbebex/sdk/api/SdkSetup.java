/*
 * Copies partnerId and gameId from the SDK config into DalbebexApi's static fields, so it must run
 * before those fields are read.
 */
package com.dalbebex.sdk.api;

import android.content.Context;

import com.dalbebex.sdk.util.ConfigReader;

/**
 * 从SDK配置读取合作伙伴编号及游戏编号
 */
public class SdkSetup {

	public static void init(Context context) {
		DalbebexApi.mPartnerId = ConfigReader.getValue(context, "partnerId");
		DalbebexApi.mGameId = ConfigReader.getValue(context, "gameId");
	}
}
