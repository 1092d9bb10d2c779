/*
 * Shows a download question from a started service, so no activity is needed, and turns the user's
 * choice into a broadcast named after the app's package. onStartCommand builds the dialog from the
 * intent's extras. Each button's listener sends its action and then stops the service.
 */
package com.galtenor.kxqp.sdk.dload;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.Formatter;
import android.view.WindowManager;

/**
 * 下载提示 (action com.galtenor.open.action.fw): for dialogtype 3 (remaining resources without
 * Wi-Fi) and 4 (the full package) shows the size with two buttons, which answer with
 * ActionReceiver's DOWNLOAD_ALL and DOWNLOAD_ALL_LATER broadcasts.
 */
public class DownloadPromptService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int type = intent.getIntExtra("dialogtype", 0);
        if (type == 3 || type == 4) {
            // The size extra is a byte count shown in readable units; a missing extra reads as 0.
            String size = Formatter.formatFileSize(this, intent.getLongExtra("size", 0));
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("资源下载")
                    .setMessage((type == 3 ? "当前不是WiFi网络，剩余资源" : "完整资源包") + size + "，是否立即下载？")
                    .setCancelable(false)
                    .setPositiveButton("立即下载", answer(".action.DOWNLOAD_ALL"))
                    .setNegativeButton("稍后下载", answer(".action.DOWNLOAD_ALL_LATER"))
                    .create();
            // A system alert window type lets a service, which has no activity window to attach
            // to, show the dialog.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }
        // The service is not restarted if it is killed, so a lost prompt is not shown again.
        return START_NOT_STICKY;
    }

    private DialogInterface.OnClickListener answer(final String action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package-name prefix makes the action match the filter that BwbxUtil.init
                // registers for ActionReceiver.
                sendBroadcast(new Intent(getPackageName() + action));
                stopSelf();
            }
        };
    }
}
