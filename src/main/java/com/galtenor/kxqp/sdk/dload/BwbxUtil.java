package com.galtenor.kxqp.sdk.dload;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 边玩边下: the state and steps of the background resource download. The asset bwbx_filelist.txt
 * holds the full and partial sizes on its first line, then one "name md5" a line; the files are
 * fetched from the base address (manifest meta-data BWBX_BASE_URL, kept in the excl_lb_domain
 * preferences) into the cache.
 */
public final class BwbxUtil {
    private static final String TAG = "lbplatform BwbxUtil";
    private static final String FULL_RES_NAME = "full.zip";

    static final boolean DEBUG = false;
    static final int ACTION_TYPE_PROGRESS = 1;
    static final int ACTION_TYPE_SWITCH_FULL = 2;
    static final int ACTION_TYPE_DOWNLOAD_MISSING = 3;
    static final int ACTION_TYPE_DOWNLOAD_ALL_WITHOUT_WIFI = 4;
    static final int ACTION_TYPE_DOWNLOAD_ALL_WITHOUT_WIFI_LATER = 5;

    public static Context context;
    static BwbxHandler handler;
    /** The check runs again (Wi-Fi only) after checkDelay when the download is put off. */
    static final long checkDelay = 5 * 60 * 1000;
    static final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            downloadAll(true);
        }
    };
    static List<String> fileList = new ArrayList<String>();
    private static Map<String, String> md5s = new HashMap<String, String>();
    private static long fullSize, partialSize;
    private static boolean progressShown;

    static volatile boolean cancelDownload;
    static final int maxRetry = 3;
    static int retryCount = maxRetry;
    static final Object downloadLock = new Object();
    static final Object retryLock = new Object();
    static boolean waiting;
    static String requestingFile;
    static String autoDownloadingFile;

    /**
     * Keeps the application context, reads the file list and registers ActionReceiver for the
     * user's answers.
     */
    public static void init(Context cxt) throws Exception {
        context = cxt.getApplicationContext();
        handler = new BwbxHandler(Looper.getMainLooper());
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("bwbx_filelist.txt"), "UTF-8"));
        String[] sizes = reader.readLine().split(" ");
        fullSize = Long.parseLong(sizes[0]);
        partialSize = Long.parseLong(sizes[1]);
        List<String> files = new ArrayList<String>();
        Map<String, String> sums = new HashMap<String, String>();
        for (String line; (line = reader.readLine()) != null; ) {
            int sp = line.lastIndexOf(' ');
            files.add(line.substring(0, sp));
            sums.put(line.substring(0, sp), line.substring(sp + 1));
        }
        reader.close();
        fileList = files;
        md5s = sums;
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName() + ".action.DOWNLOAD_ALL");
        filter.addAction(context.getPackageName() + ".action.DOWNLOAD_ALL_LATER");
        filter.addAction(context.getPackageName() + ".action.CANCEL_DOWNLOAD_ALL");
        context.registerReceiver(new ActionReceiver(), filter);
    }

    public static void downloadAll(boolean wifiOnly) {
        new CacheCheckThread(wifiOnly).start();
    }

    static void downloadAllLater() {
        Log.d(TAG, "download later");
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, checkDelay);
    }

    /** Fetches the full package into getZipPath on a worker thread. */
    static void downloadFullRes(Context cxt) {
        new Thread() {
            @Override
            public void run() {
                long length = downloadFile(getZipPath(), getBaseUrl() + FULL_RES_NAME);
                Log.d(TAG, "full res length=" + length);
            }
        }.start();
    }

    static String getBaseUrl() {
        SharedPreferences sp = context.getSharedPreferences("excl_lb_domain", Build.VERSION.SDK_INT<11?0:4);
        String baseUrl = sp.getString("baseUrl", null);
        if (baseUrl == null) {
            try {
                baseUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("BWBX_BASE_URL");
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "no base url:" + e);
            }
            sp.edit().putString("baseUrl", baseUrl).commit();
        }
        return baseUrl;
    }

    /** Encodes a file name for the URL, keeping its "/" separators. */
    static String encodeName(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20").replace("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            return name;
        }
    }

    static String getCachePath() {
        return new File(context.getFilesDir(), "bwbx").getPath() + File.separator;
    }

    static String getZipPath() {
        return new File(context.getFilesDir(), FULL_RES_NAME).getPath();
    }

    static long getSize(Context cxt, boolean full) {
        return full ? fullSize : partialSize;
    }

    /**
     * Writes the URL's body to the path; returns the bytes written, -1 on failure. While the
     * progress is shown, its percentage goes to the QUERY_USER receiver.
     */
    static long downloadFile(String path, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "download " + url + " failed, code:" + conn.getResponseCode());
                return -1;
            }
            File file = new File(path);
            file.getParentFile().mkdirs();
            long total = conn.getContentLength(), length = 0;
            int percent = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
                length += len;
                if (progressShown && total > 0 && percent != (int) (length * 100 / total)) {
                    percent = (int) (length * 100 / total);
                    Intent intent = new Intent(context.getPackageName() + ".action.QUERY_USER");
                    intent.putExtra("type", ACTION_TYPE_PROGRESS);
                    intent.putExtra("progress", percent);
                    context.sendBroadcast(intent);
                }
            }
            out.close();
            in.close();
            return length;
        } catch (Exception e) {
            Log.d(TAG, "download " + url + " failed:" + e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** True when the file at path has the MD5 that the list gives for the name. */
    static boolean checkMd5(String name, String path) {
        String md5 = md5s.get(name);
        if (md5 == null || !new File(path).exists()) {
            return false;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, len);
            }
            in.close();
            return md5.equalsIgnoreCase(String.format("%032x", new BigInteger(1, digest.digest())));
        } catch (Exception e) {
            Log.d(TAG, "md5 of " + path + " failed:" + e);
            return false;
        }
    }

    /** The full package of the old APK doesn't patch the new one: it is deleted. */
    static void checkPatches() {
        new File(getZipPath()).delete();
    }

    static void clearAll() {
        delete(new File(getCachePath()));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** True when the list holds a file that the cache lacks, so a stored success is stale. */
    static boolean isCacheIncomplete() {
        for (String f : fileList) {
            if (!new File(getCachePath() + f).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Resets the state of a run: no file is being fetched automatically, retries start anew. */
    static void initCheckParams() {
        synchronized (downloadLock) {
            autoDownloadingFile = null;
        }
        retryCount = maxRetry;
    }

    static boolean isForwardground(Context cxt) {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(cxt.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    static void showProgress() {
        progressShown = true;
    }

    static void hideProgress() {
        progressShown = false;
    }

    /** Wakes the thread waiting on retryLock after a second. */
    static void scheduleRetry(long downLength) {
        Log.d(TAG, "retry after length=" + downLength);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (retryLock) {
                    retryLock.notify();
                }
            }
        }, 1000);
    }
}
