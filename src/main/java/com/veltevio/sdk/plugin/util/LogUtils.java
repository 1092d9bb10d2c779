/*
 * Pass-through to android.util.Log at info and error level, under the caller's tag.
 */
package com.veltevio.sdk.plugin.util;

import android.util.Log;

public class LogUtils {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
