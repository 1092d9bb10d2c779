/*
 * Shows an Android toast using the first argument as its text and the second as the duration
 * passed to Toast.makeText (0 short, 1 long). Bad arguments are logged, and null is returned.
 */
package com.synovio.android.java;

import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ToastFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] objects) {
		try {
			CharSequence message = objects[0].getAsString();
			int duration = objects[1].getAsInt();
			Toast.makeText(context.getActivity(), message, duration).show();
		} catch (Exception e) {
			Deb.e("Toast", e.toString());
		}
		return null;
	}

}
