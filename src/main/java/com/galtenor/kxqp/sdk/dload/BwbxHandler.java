/*
 * Runs on the given Looper and turns numbered messages from the download code into user prompts,
 * as broadcasts of the package's QUERY_USER action with a type extra or as service starts of
 * com.galtenor.open.action.fw with a dialogtype extra; it also shows or hides progress and starts
 * the full download. Message 4 estimates how much is left to download and sends one of three
 * prompts chosen by arg2. It does so only while no success is recorded and the app is in the
 * foreground; in the background it re-posts BwbxUtil.checkRunnable to try again later.
 */
package com.galtenor.kxqp.sdk.dload;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.sdk.GameUtilBuild;

import java.io.File;

/**
 * 下载提示消息处理
 */
final class BwbxHandler extends Handler {
    BwbxHandler(Looper l) {
        super(l);
    }
    public final void handleMessage(Message msg) {
        Intent intent;
        switch(msg.what) {
            case 1://Hide pd
                Log.d("lbplatform BwbxUtil", "hide progress");
                BwbxUtil.hideProgress();
                // Listeners get the same QUERY_USER action as the other prompts; type
                // ACTION_TYPE_PROGRESS with progress -1 goes with the hide.
                intent = new Intent(BwbxUtil.context.getPackageName()+".action.QUERY_USER");
                intent.putExtra("type", BwbxUtil.ACTION_TYPE_PROGRESS);
                intent.putExtra("progress",-1);
                BwbxUtil.context.sendBroadcast(intent);
                break;
            case 3://switch full
                Log.d("lbplatform BwbxUtil", "switch full");
                intent = new Intent(BwbxUtil.context.getPackageName()+".action.QUERY_USER");
                intent.putExtra("type", BwbxUtil.ACTION_TYPE_SWITCH_FULL);
                BwbxUtil.context.sendBroadcast(intent);
                break;
            case 2://download full resource?
                Log.d("lbplatform BwbxUtil", "download full?");
                BwbxUtil.showProgress();
                intent = new Intent(BwbxUtil.context.getPackageName()+".action.QUERY_USER");
                intent.putExtra("type", BwbxUtil.ACTION_TYPE_DOWNLOAD_MISSING);
                BwbxUtil.context.sendBroadcast(intent);
                break;
            case 5:
                Log.d("lbplatform BwbxUtil", "download all res");
                BwbxUtil.downloadFullRes(BwbxUtil.context);
                break;
            case 6:
                Log.d("lbplatform BwbxUtil", "show choose");
                // Bytes already in the zip file are taken off the size shown in the choice dialog;
                // a missing zip takes off nothing.
                long zipSz = (new File(BwbxUtil.getZipPath())).exists()?new File(BwbxUtil.getZipPath()).length():0;
                intent = new Intent("com.galtenor.open.action.fw");
                intent.setPackage(BwbxUtil.context.getPackageName());
                intent.putExtra("dialogtype", 4);
                intent.putExtra("size", BwbxUtil.getSize(BwbxUtil.context, true)-zipSz);
                BwbxUtil.context.startService(intent);
                break;
            case 4://ask about downloading the remaining resources, arg2 selects the prompt
                {
                    // Once excl_lb_dloadInfo records success, message 4 does nothing.
                    SharedPreferences sp = BwbxUtil.context.getSharedPreferences("excl_lb_dloadInfo", Build.VERSION.SDK_INT<11?0:4);
                    boolean successDl = sp.getBoolean("success",false);
                    if(!successDl){
                        if(BwbxUtil.isForwardground(BwbxUtil.context)){
                            long downloadded = (new File(BwbxUtil.getCachePath())).exists()?GameUtilBuild.getDirSize(new File(BwbxUtil.getCachePath())):0;
                            Log.d("lbplatform BwbxUtil", "downloaded:"+downloadded);
                            // Cut scales the bytes found in the cache directory to the units of
                            // getSize(true); for example getSize(true)=200 and getSize(false)=400
                            // give cut 0.5, so 100 cached bytes leave rSize = 200 - 50 = 150.
                            float cut = BwbxUtil.getSize(BwbxUtil.context, true)/(float)BwbxUtil.getSize(BwbxUtil.context, false);
                            long rSize = BwbxUtil.getSize(BwbxUtil.context, true)-(long)(downloadded*cut);
                            boolean zipExists = (new File(BwbxUtil.getZipPath())).exists();
                            Log.d("lbplatform BwbxUtil", "downloaded:"+downloadded+" arg2:"+msg.arg2+" ratio:"+cut+" rSize:"+rSize+" zipExists:"+zipExists);
                            // A zero or negative estimate means nothing is left, so no prompt is
                            // sent.
                            if(rSize > 0) {
                                // For arg2 1 and 3, whenever the zip exists the remainder becomes
                                // full size minus zip length instead of the cache-based estimate;
                                // arg2 2 keeps the estimate, and any other arg2 sends nothing.
                                if(msg.arg2 == 1) {
                                    if(zipExists)rSize = BwbxUtil.getSize(BwbxUtil.context, true)-(((new File(BwbxUtil.getZipPath())).exists())?new File(BwbxUtil.getZipPath()).length():0);
                                    intent = new Intent("com.galtenor.open.action.fw");
                                    intent.setPackage(BwbxUtil.context.getPackageName());
                                    intent.putExtra("dialogtype", 3);
                                    intent.putExtra("size", rSize);
                                    intent.putExtra("zipExists", zipExists);
                                    BwbxUtil.context.startService(intent);
                                }
                                else if(msg.arg2 == 2){
                                    intent = new Intent(BwbxUtil.context.getPackageName()+".action.QUERY_USER");
                                    intent.putExtra("type", BwbxUtil.ACTION_TYPE_DOWNLOAD_ALL_WITHOUT_WIFI);
                                    intent.putExtra("size", rSize);
                                    BwbxUtil.context.sendBroadcast(intent);
                                }
                                else if(msg.arg2 == 3) {
                                    if(zipExists)rSize = BwbxUtil.getSize(BwbxUtil.context, true)-(((new File(BwbxUtil.getZipPath())).exists())?new File(BwbxUtil.getZipPath()).length():0);
                                    intent = new Intent(BwbxUtil.context.getPackageName()+".action.QUERY_USER");
                                    intent.putExtra("type", BwbxUtil.ACTION_TYPE_DOWNLOAD_ALL_WITHOUT_WIFI_LATER);
                                    intent.putExtra("size", rSize);
                                    intent.putExtra("zipExists", zipExists);
                                    BwbxUtil.context.sendBroadcast(intent);
                                }
                            }
                        }
                        else{
                            // No prompt is shown in the background; checkRunnable runs again after
                            // checkDelay.
                            BwbxUtil.handler.postDelayed(BwbxUtil.checkRunnable, BwbxUtil.checkDelay);
                        }
                    }
                }
                break;
        }
    }
}
