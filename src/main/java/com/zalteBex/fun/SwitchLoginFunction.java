package com.zalteBex.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.u8.sdk.plugin.U8User;
import com.zalteBex.Deb;

/**
 * Bridges an AIR native-extension call to the U8 user plugin's account switch.
 */
public class SwitchLoginFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Deb.d();
			U8User.getInstance().switchLogin();
		} catch (Exception e) {
			Deb.e(e);
		}
		return null;
	}

}
