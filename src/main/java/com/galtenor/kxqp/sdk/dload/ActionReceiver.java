/*
 * Maps broadcasts whose action is the package name plus a suffix onto BwbxUtil's full-download
 * controls: start now, defer, or set the cancel flag that the download loop checks.
 */
package com.galtenor.kxqp.sdk.dload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 全量下载操作接收器
 */
final class ActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context cxt, Intent intent) {
        String action = intent.getAction();
        Log.d("lbplatform BwbxUtil", "action="+action);
        if(action.equals(BwbxUtil.context.getPackageName()+".action.DOWNLOAD_ALL")){
            // Cleared first so a cancel from an earlier run cannot stop the new download.
            BwbxUtil.cancelDownload = false;
            BwbxUtil.downloadAll(false);
        }
        else if(action.equals(BwbxUtil.context.getPackageName()+".action.DOWNLOAD_ALL_LATER")){
            BwbxUtil.downloadAllLater();
        }
        else if(action.equals(BwbxUtil.context.getPackageName()+".action.CANCEL_DOWNLOAD_ALL")){
            BwbxUtil.cancelDownload = true;
        }
    }
}
