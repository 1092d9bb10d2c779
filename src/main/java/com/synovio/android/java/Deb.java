/*
 * Static logging helper: d, e and w each write "method:msg" to logcat under logTag when their
 * isLog flag is set. When their isSendEvent flag is set, they also dispatch the same text as a
 * status event, with level code logD, logE or logW, on the context stored by init. Because the
 * send path reads that stored context, init must run before any isSendEvent flag is turned on.
 */
package com.synovio.android.java;

import android.util.Log;

import com.adobe.fre.FREContext;

@SuppressWarnings("unused")
public class Deb {

    public static String logTag = "KZXYMsg";
    public static boolean isLogD = true;
    public static boolean isLogE = true;
    public static boolean isLogW = true;
    public static boolean isSendEventD = false;
    public static boolean isSendEventE = false;
    public static boolean isSendEventW = false;
    private static FREContext _context;

    public static void init(FREContext context) {
        _context = context;
    }

    public static void d(String method, String msg) {
        if (isLogD) {
            Log.d(logTag, method + ":" + msg);
        }
        if (isSendEventD) {
            _context.dispatchStatusEventAsync(method + ":" + msg, "logD");
        }
    }

    public static void e(String method, String msg) {
        if (isLogE) {
            Log.e(logTag, method + ":" + msg);
        }
        if (isSendEventE) {
            _context.dispatchStatusEventAsync(method + ":" + msg, "logE");
        }
    }

    public static void w(String method, String msg) {
        if (isLogW) {
            Log.w(logTag, method + ":" + msg);
        }
        if (isSendEventW) {
            _context.dispatchStatusEventAsync(method + ":" + msg, "logW");
        }
    }
}
