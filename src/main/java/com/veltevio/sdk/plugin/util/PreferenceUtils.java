/*
 * Writes strings to the private gp_sdk_plugin preferences; ContextHolder must be set first.
 */
package com.veltevio.sdk.plugin.util;

import android.content.Context;

/**
 * 插件SDK的SharedPreferences
 */
public class PreferenceUtils {

    private static final String PREFS_NAME = "gp_sdk_plugin";

    public static void putString(String key, String value) {
        // commit saves synchronously and blocks the caller.
        ContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }
}
