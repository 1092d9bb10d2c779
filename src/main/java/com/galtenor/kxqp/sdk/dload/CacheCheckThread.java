/*
 * Runs the background full-resource download. When the package file's modification time changes,
 * it checks patches and clears the cache. It returns early if a previous run recorded success and
 * the cache is complete. With no network, or no Wi-Fi when wifiOnly is set, it stops and either
 * queues message 4 for BwbxHandler or defers the download. Otherwise it fetches each missing file
 * of BwbxUtil.fileList into a ".dload" file, checks its MD5 and renames it into place,
 * coordinating with on-request downloads through downloadLock and retryLock, and records success
 * and statistics in excl_lb_dloadInfo.
 */
package com.galtenor.kxqp.sdk.dload;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.sdk.GameUtilBuild;
import com.galtenor.kxqp.sdk.SwitchPrefs;

import java.io.File;

/**
 * 缓存检验线程
 */
final class CacheCheckThread extends Thread {
    /**
     * Checked both at the start and for every file; when true, any non-Wi-Fi connection stops the
     * run.
     */
    final boolean wifiOnly;
    CacheCheckThread(boolean wifiOnly){
        super();
        this.wifiOnly = wifiOnly;
    }
    @Override
    public final void run(){
        SharedPreferences misc = BwbxUtil.context.getSharedPreferences("excl_lb_extractInfo", Build.VERSION.SDK_INT<11?0:4);
        String lastV = misc.getString("lastVersionBwbx", null);
        // The package file's modification time is the version marker; String.valueOf(long) never
        // yields null.
        String curV = String.valueOf((new File(BwbxUtil.context.getPackageResourcePath())).lastModified());
        Log.d("lbplatform BwbxUtil", "lastVersion:"+lastV+", currentVersion:"+curV);
        if(curV!=null && !curV.equals(lastV)){
            // On the first run lastV is null, so the time is only recorded; on a later change
            // patches are checked, the cache is cleared and the saved baseUrl is removed.
            if(lastV!=null){
                Log.d("lbplatform BwbxUtil", "check cache");
                BwbxUtil.checkPatches();
                BwbxUtil.clearAll();
                BwbxUtil.context.getSharedPreferences("excl_lb_domain", Build.VERSION.SDK_INT<11?0:4).edit().remove("baseUrl").commit();
            }
            misc.edit().putString("lastVersionBwbx", curV).commit();
        }

        SharedPreferences dloadPrefs = BwbxUtil.context.getSharedPreferences("excl_lb_dloadInfo", Build.VERSION.SDK_INT<11?0:4);
        boolean success = dloadPrefs.getBoolean("success", false);
        if(success){
            // Success is only trusted while the cache directory exists and isCacheIncomplete() is false;
            // otherwise the start-statistics flag is reset so a fresh run reports again.
            if((new File(BwbxUtil.getCachePath())).exists() && !BwbxUtil.isCacheIncomplete()){
                Log.d("lbplatform BwbxUtil", "load finished");
                return;
            }
            else{
                dloadPrefs.edit().putBoolean("downloadStartStatistics", false).commit();
            }
        }

        ConnectivityManager cm = (ConnectivityManager)BwbxUtil.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni == null || !ni.isConnected()){
            Log.d("lbplatform BwbxUtil", "network not available");
            BwbxUtil.initCheckParams();
            return;
        }
        if(wifiOnly&&ni.getType()!=ConnectivityManager.TYPE_WIFI){
            Log.d("lbplatform BwbxUtil", "wifi not available");
            BwbxUtil.initCheckParams();
            boolean show = SwitchPrefs.getBoolean(BwbxUtil.context, "SHOW_FIRST_DIALOG_WITHOUT_WIFI_BWBX", true);
            if(show){
                BwbxUtil.handler.removeMessages(4);
                Message msg = BwbxUtil.handler.obtainMessage(4);
                msg.arg2 = 1;
                // Message 4 with arg2 1 asks BwbxHandler for the size dialog after 8 seconds;
                // removeMessages first leaves only one pending prompt.
                BwbxUtil.handler.sendMessageDelayed(msg, 8000);
            }
            else{
                // With the first dialog switched off, the download is deferred without asking.
                BwbxUtil.downloadAllLater();
            }
            return;
        }

        boolean startDl = dloadPrefs.getBoolean("downloadStartStatistics", false);
        // bwbxDownloadStatistics(1) is sent once, until success or an incomplete cache clears the
        // flag.
        if(!startDl){
            (GameUtilBuild.getIntance()).bwbxDownloadStatistics(1);
            dloadPrefs.edit().putBoolean("downloadStartStatistics", true).commit();
        }

        boolean result = true;
        for(String f : BwbxUtil.fileList){
            // Cancel and Wi-Fi loss break out of the file loop; the breaks further down leave only
            // the inner retry loop, so the next file is still tried with result already false.
            if(BwbxUtil.cancelDownload){
                Log.d("lbplatform BwbxUtil", "cancel download");
                result = false;
                break;
            }
            ni = cm.getActiveNetworkInfo();
            if(ni == null || !ni.isConnected()){
                Log.d("lbplatform BwbxUtil", "network not available now");
                result = false;
            }
            else if(wifiOnly&&ni.getType()!=ConnectivityManager.TYPE_WIFI){
                Log.d("lbplatform BwbxUtil", "wifi not available now");
                BwbxUtil.handler.removeMessages(4);
                Message msg = BwbxUtil.handler.obtainMessage(4);
                msg.arg2 = 2;
                // arg2 2 makes BwbxHandler broadcast the no-Wi-Fi prompt at once.
                BwbxUtil.handler.sendMessageDelayed(msg, 0);
                result = false;
                break;
            }
            {
                if(BwbxUtil.DEBUG)Log.d("lbplatform BwbxUtil", "f="+f);
                // The retry budget starts afresh for each file.
                BwbxUtil.retryCount=BwbxUtil.maxRetry;
                String path = (new StringBuffer(BwbxUtil.getCachePath()).append(f).append(".dload")).toString();
                // For f "a/b.png" the download goes to <cache>a/b.png.dload and cFile is
                // <cache>a/b.png; only files without a finished copy are fetched, and a leftover
                // partial file is deleted first.
                File nFile = new File(path),cFile = new File(path.substring(0, path.lastIndexOf('.')));
                if(!cFile.exists()){
                    if(nFile.exists()){
                        nFile.delete();
                    }
                    // skip the file that is already being downloaded on request
                    synchronized(BwbxUtil.downloadLock){
                        // The check of requestingFile and the claim of autoDownloadingFile happen
                        // under one lock, so neither can change between them.
                        if(f.equals(BwbxUtil.requestingFile))continue;
                        else BwbxUtil.autoDownloadingFile = f;
                    }
                    String url = (new StringBuffer(BwbxUtil.getBaseUrl()).append(BwbxUtil.encodeName(f))).toString();
                    while(true){
                        long downLength = BwbxUtil.downloadFile(path, url);
                        boolean check = BwbxUtil.checkMd5(f, path);
                        if(BwbxUtil.DEBUG)Log.d("lbplatform BwbxUtil", "auto download "+f+" length="+downLength+" md5Check:"+check);
                        // A file counts only if bytes arrived and the MD5 check passed; the temp
                        // file is then renamed to its final name.
                        if(downLength > 0 && check){
                            nFile.renameTo(cFile);
                            if(!cFile.exists())Log.d("lbplatform BwbxUtil", "rename file failed: "+cFile.getPath());
                            synchronized(BwbxUtil.downloadLock){
                                // A thread waiting on downloadLock is woken once the file is in
                                // place.
                                if(BwbxUtil.waiting)BwbxUtil.downloadLock.notify();
                                else break;
                            }
                            break;
                        }
                        else{
                            synchronized(BwbxUtil.downloadLock){
                                // Failures are retried only while another thread waits:
                                // scheduleRetry is called, this thread blocks on retryLock until
                                // notified, pauses 3 s and downloads again, at most maxRetry-1
                                // times (maxRetry 3 gives two retries).
                                if(BwbxUtil.waiting){
                                    BwbxUtil.retryCount--;
                                    if(BwbxUtil.retryCount > 0){
                                        BwbxUtil.scheduleRetry(downLength);
                                        synchronized(BwbxUtil.retryLock){
                                            try{
                                                if(BwbxUtil.DEBUG)Log.d("lbplatform BwbxUtil", "downloadAll before retry...");
                                                BwbxUtil.retryLock.wait();
                                                Thread.sleep(3000);
                                                if(BwbxUtil.DEBUG)Log.d("lbplatform BwbxUtil", "downloadAll after retry...");
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    else{
                                        result = false;
                                        break;
                                    }
                                }
                                else{
                                    // With no waiter, the failed file is left for a later run.
                                    Log.d("lbplatform BwbxUtil", "auto dload failed, skip "+f);
                                    result = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }//end for:
        // Success is stored and bwbxDownloadStatistics(2) sent only when every file passed without
        // result being set false; the start flag is cleared for the next run.
        if(result){
            Log.d("lbplatform BwbxUtil", "load finish");
            dloadPrefs.edit().putBoolean("success", true).commit();
            (GameUtilBuild.getIntance()).bwbxDownloadStatistics(2);
            dloadPrefs.edit().putBoolean("downloadStartStatistics", false).commit();
        }
        else{
            BwbxUtil.initCheckParams();
        }
    }
}
