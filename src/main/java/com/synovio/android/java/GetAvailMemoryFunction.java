/*
 * Reports the system's currently available memory to the caller in kilobytes, read from
 * ActivityManager.MemoryInfo.
 */
package com.synovio.android.java;

import android.app.ActivityManager;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

/**
 * 获取当前可用内存数
 */
@SuppressWarnings("unused")
public class GetAvailMemoryFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ActivityManager am = (ActivityManager) context.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        FREObject asAvailmem = null;
        try {
            // Shifting right by 10 divides bytes by 1024, e.g. 3,145,728 bytes becomes 3072; on a
            // wrong-thread failure the message is logged and null is returned.
            asAvailmem = FREObject.newObject(mi.availMem >> 10);
        } catch (FREWrongThreadException ex) {
            Deb.d("getAvailMemory", ex.getMessage());
        }
        return asAvailmem;
    }
}
