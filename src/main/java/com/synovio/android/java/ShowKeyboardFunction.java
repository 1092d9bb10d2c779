/*
 * Toggles the soft keyboard for the extension's activity through
 * InputMethodManager.toggleSoftInput, so a keyboard already showing is hidden rather than shown
 * again. Failures are logged through Deb, and null is returned.
 */
package com.synovio.android.java;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ShowKeyboardFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] objects) {
		try {
			InputMethodManager imm = (InputMethodManager) context.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Deb.e("ShowKeyboard", e.getMessage());
		}
		return null;
	}

}
