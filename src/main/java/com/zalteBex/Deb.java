package com.zalteBex;

import android.util.Log;

/**
 * The pay extension's logger.
 */
public class Deb {

	public static String logTag = "PayMsg";

	/**
	 * Logs the name of the method that calls it.
	 */
	public static void d() {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		Log.d(logTag, caller.getClassName() + "." + caller.getMethodName());
	}

	public static void d(String msg) {
		Log.d(logTag, msg);
	}

	public static void e(Exception e) {
		Log.e(logTag, e.toString(), e);
	}
}
