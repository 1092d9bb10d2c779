/*
 * Service that keeps the latest battery level from ACTION_BATTERY_CHANGED broadcasts. On each
 * start it writes a notice text plus that level into textView1 of the kzxywidget layout and pushes
 * the view to the KZXYWidget provider. The receiver registered in onStart is removed in onDestroy.
 */
package com.synovio.android.java;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.example.kzxywidget.R;

public class KZXYService extends Service {

    private int curBatteryLv = 0;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            curBatteryLv = intent.getIntExtra("level", 0);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.kzxywidget);
        // The text uses whatever level the receiver last stored, which stays 0 until a battery
        // broadcast has been delivered to it.
        view.setTextViewText(R.id.textView1, "空战西游更新公告（2014-1-18）\n" + "剩余电量：" + curBatteryLv + "%");
        ComponentName widget = new ComponentName(this, KZXYWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        manager.updateAppWidget(widget, view);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
