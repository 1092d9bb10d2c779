/*
 * Schedules the current activity to be launched again about one second from now through the alarm
 * service, then returns null. It does not end the running process itself.
 */
package com.mirezo.fun;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ToolReboot implements FREFunction{

	private String TAG = "ToolReboot";
	private FREContext _context;
	
	@Override
	public FREObject call(FREContext c, FREObject[] args) {
		_context = c;
		Log.d(TAG,">> start restart game");
		
		try {				
	        Intent intent = new Intent(_context.getActivity(), _context.getActivity().getClass());// 指向当前Activity的Intent
			PendingIntent appIntent = PendingIntent.getActivity(_context.getActivity().getApplicationContext(), 0,
			        intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			
			AlarmManager alarmManager = (AlarmManager) _context.getActivity().getApplicationContext()
			        .getSystemService(Context.ALARM_SERVICE);
			
			// RTC uses wall-clock time, so the launch fires at now + 1000 ms but does not wake a
			// sleeping device.
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, appIntent);// 设定闹铃类型和激活时间，1000毫秒之后启动
        
        	Log.d(TAG,">> restart game" );
        } catch (Exception e) {
            // Failures are only printed; the caller still gets null.
            e.printStackTrace();
        }
		return null;
	}
}
