/*
 * Schedules the host activity to be launched again after a delay and, if asked, kills the current
 * process so the scheduled launch acts as a restart.
 */
package com.synovio.android.java;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class RestartFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            boolean curCall = args[0].getAsBool();
            // args[0] says whether to kill this process now; args[1] is the delay in milliseconds,
            // e.g. 500 sets the one-shot alarm for 500 ms after the current wall-clock time, and
            // an RTC alarm does not wake a sleeping device.
            long restartDelay = args[1].getAsInt();
            final Intent restartIntent = new Intent(context.getActivity(), context.getActivity().getClass());
            PendingIntent restartPendingIntent = PendingIntent.getActivity(context.getActivity(), 0,
                    restartIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgr = (AlarmManager) context.getActivity().getSystemService(Service.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + restartDelay, restartPendingIntent);
            Deb.e("Restart", "sendMsg");
            if (curCall) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Exception e) {
            Deb.e("Restart", e.getMessage());
        }
        return null;
    }

}
