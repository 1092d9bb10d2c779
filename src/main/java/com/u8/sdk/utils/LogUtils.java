/*
 * Writes debug and error lines to the Android log, under the tag U8SDK unless the caller passes
 * its own tag.
 */
package com.u8.sdk.utils;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "U8SDK";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
