/*
 * Looks up one key in the assets properties file and reloads the file on every call. When the file
 * can't be read, the error is logged and null is returned for any key.
 */
package com.dalbebex.sdk.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取SDK配置 assets/dalbebex_config.properties
 */
public class ConfigReader {

	public static String getValue(Context context, String key) {
		Properties configs = new Properties();
		try {
			InputStream in = context.getAssets().open("dalbebex_config.properties");
			configs.load(in);
			in.close();
		} catch (Exception e) {
			Log.e("DalbebexSDK", "读取配置失败:" + e);
		}
		return configs.getProperty(key);
	}
}
