/*
 * Holds one static Context for helpers such as PreferenceUtils; getContext returns null until
 * setContext runs.
 */
package com.veltevio.sdk.plugin.util;

import android.content.Context;

/**
 * 保存宿主的Application Context，由启动插件系统的一方设置一次
 */
public class ContextHolder {

    private static Context context;

    public static void setContext(Context ctx) {
        // Storing the application context keeps no activity alive.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
