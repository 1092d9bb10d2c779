/*
 * Writes values into the app-private WeiUUSDK preferences file, which PayDialog also reads for the
 * username.
 */
package com.dalbebex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地存储 (WeiUUSDK)
 */
public class PrefsHelper {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("WeiUUSDK", Context.MODE_PRIVATE);
	}

	/**
	 * commit writes to disk before returning, blocking the calling thread.
	 */
	public static void putString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void saveResumeTime(Context context, long time) {
		getPrefs(context).edit().putLong("resumeTime", time).commit();
	}

	public static void savePauseTime(Context context, long time) {
		getPrefs(context).edit().putLong("pauseTime", time).commit();
	}
}
