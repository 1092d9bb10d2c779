/*
 * Handles an incoming broadcast by looking up the launch intent of this app's own package and
 * starting that activity, with FLAG_ACTIVITY_CLEAR_TOP so activities above an existing instance of
 * it are cleared.
 */
package com.synovio.android.java;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AlarmReceiver", "收到广播");

		Intent launchIntent;
		launchIntent = context.getApplicationContext().getPackageManager()
            .getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
		Log.d("AlarmReceiver", context.getApplicationContext().getPackageName());
	    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	    context.startActivity(launchIntent); 
	}
}
