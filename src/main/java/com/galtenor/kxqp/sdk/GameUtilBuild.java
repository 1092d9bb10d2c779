package com.galtenor.kxqp.sdk;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.sdk.dload.BwbxUtil;

import java.io.File;

public class GameUtilBuild {
    private static GameUtilBuild instance;

    public static GameUtilBuild getIntance() {
        if (instance == null) {
            instance = new GameUtilBuild();
        }
        return instance;
    }

    /** The bytes of every file under the directory. */
    public static long getDirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getDirSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * Records a resource download statistic (1 download started, 2 download done): the count of
     * each type is kept in the excl_lb_statistics preferences.
     */
    public void bwbxDownloadStatistics(int type) {
        Log.d("lbplatform GameUtilBuild", "bwbxDownloadStatistics:" + type);
        SharedPreferences sp = BwbxUtil.context.getSharedPreferences("excl_lb_statistics", Build.VERSION.SDK_INT<11?0:4);
        sp.edit().putInt("bwbx" + type, sp.getInt("bwbx" + type, 0) + 1).commit();
    }
}
