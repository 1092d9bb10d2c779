/*
 * Widget provider whose onUpdate only starts KZXYService, which then builds and pushes the widget
 * content itself.
 */
package com.synovio.android.java;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class KZXYWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, KZXYService.class);
        //多次调用startService并不会启动多个service而是会多次调用service的onStart()方法
        context.startService(intent);
    }
}
