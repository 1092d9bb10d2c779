/*
 * Reads total device memory by invoking android.os.Process.readProcLines through reflection on
 * /proc/meminfo. It returns the value left in the first slot of the result array, the slot paired
 * with the MemTotal: key. Each failure is logged with a one-digit prefix naming the exception
 * type, and the function then returns null.
 */
package com.synovio.android.java;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 获取机器总内存
 */
@SuppressWarnings("unused")
public class GetTotalMemoryFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject asTotal = null;
        try {
            // The key array and memValues are parallel: both are passed to the call and
            // memValues[i] is read back as the value for processInfo[i], so only index 0 is used
            // here.
            String[] processInfo = new String[]{"MemTotal:", "MemFree:", "Buffers:", "Cached:"};
            long[] memValues = new long[processInfo.length];
            memValues[0] = 30;
            memValues[1] = -30;
            try {
                Method readProcLines = Class.forName("android.os.Process").getMethod("readProcLines",
                    new Class[]{String.class, String[].class, long[].class});
                if (readProcLines != null) {
                    Object[] invokeArgs = new Object[3];
                    invokeArgs[0] = new String("/proc/meminfo");
                    invokeArgs[1] = processInfo;
                    invokeArgs[2] = memValues;
                    readProcLines.invoke(null, invokeArgs);
                    asTotal = FREObject.newObject(memValues[0]);
                }
            } catch (ClassNotFoundException e) {
                // The digit before each message tells which catch fired: 0 class not found, 5
                // method not found, 4 an exception thrown inside readProcLines, 6 creating the
                // FREObject on the wrong thread.
                Deb.e("getTotalMemory", "0" + e.getMessage());
            } catch (SecurityException e) {
                Deb.e("getTotalMemory", "1" + e.getMessage());
            } catch (IllegalArgumentException e) {
                Deb.e("getTotalMemory", "2" + e.getMessage());
            } catch (IllegalAccessException e) {
                Deb.e("getTotalMemory", "3" + e.getMessage());
            } catch (InvocationTargetException e) {
                Deb.e("getTotalMemory", "4" + e.getMessage());
            } catch (NoSuchMethodException e) {
                Deb.e("getTotalMemory", "5" + e.getMessage());
            }
        } catch (FREWrongThreadException e) {
            Deb.e("getTotalMemory", "6" + e.getMessage());
        }
        return asTotal;
    }
}
