/*
 * Lets the caller write to logcat: args[0] picks the level by the letter d, e, w, i or v, args[1]
 * is the tag, and optional args[2] is the message, which becomes an empty string when absent or
 * null. Any other letter is reported through Deb. A failure such as fewer than two arguments is
 * also caught and logged that way. Null is returned in all cases.
 */
package com.synovio.android.java;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

@SuppressWarnings("unused")
public class LogFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            String logType = args[0].getAsString();
            if ("d".equals(logType)) {
                Log.d(args[1].getAsString(), args.length > 2 && args[2] != null ? args[2].getAsString() : "");
            } else if ("e".equals(logType)) {
                Log.e(args[1].getAsString(), args.length > 2 && args[2] != null ? args[2].getAsString() : "");
            } else if ("w".equals(logType)) {
                Log.w(args[1].getAsString(), args.length > 2 && args[2] != null ? args[2].getAsString() : "");
            } else if ("i".equals(logType)) {
                Log.i(args[1].getAsString(), args.length > 2 && args[2] != null ? args[2].getAsString() : "");
            } else if ("v".equals(logType)) {
                Log.v(args[1].getAsString(), args.length > 2 && args[2] != null ? args[2].getAsString() : "");
            } else {
                Deb.e("log", "参数错误！" + logType);
            }
        } catch (Exception e) {
            Deb.e("log", e.toString());
        }
        return null;
    }
}
