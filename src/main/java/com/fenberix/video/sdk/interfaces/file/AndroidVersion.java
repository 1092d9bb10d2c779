/*
 * Returns the API level of the device the app runs on.
 */
package com.fenberix.video.sdk.interfaces.file;

import android.os.Build;

public class AndroidVersion {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
