/*
 * Keeps the Context passed to its constructor in a final field.
 */
package com.veltevio.sdk.plugin.main.dynamic;

import android.content.Context;

public class PluginHelper {

    private final Context context;

    public PluginHelper(Context context) {
        this.context = context;
    }
}
