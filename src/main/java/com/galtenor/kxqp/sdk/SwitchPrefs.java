package com.galtenor.kxqp.sdk;

import android.content.Context;
import android.os.Build;

/**
 * The SDK's switches, kept in the excl_lb_switch preferences; a switch never set keeps its default.
 */
public class SwitchPrefs {
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences("excl_lb_switch", Build.VERSION.SDK_INT<11?0:4).getBoolean(key, defValue);
    }
}
