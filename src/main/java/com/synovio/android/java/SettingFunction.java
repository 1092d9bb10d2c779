/*
 * Lets ActionScript change one of Deb's static logging switches or its log tag. The first argument
 * names the setting. The second is read as a boolean for the flags and as a string for Deb.logTag.
 * Unknown keys, and missing or mistyped arguments, are only logged as errors, and null is always
 * returned.
 */
package com.synovio.android.java;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SettingFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] objects) {
		try {
			String key = objects[0].getAsString();
			if ("Deb.isLogD".equals(key)) {
				Deb.isLogD = objects[1].getAsBool();
			} else if ("Deb.isLogE".equals(key)) {
				Deb.isLogE = objects[1].getAsBool();
			} else if ("Deb.isLogW".equals(key)) {
				Deb.isLogW = objects[1].getAsBool();
			} else if ("Deb.isSendEventD".equals(key)) {
				Deb.isSendEventD = objects[1].getAsBool();
			} else if ("Deb.isSendEventE".equals(key)) {
				Deb.isSendEventE = objects[1].getAsBool();
			} else if ("Deb.isSendEventW".equals(key)) {
				Deb.isSendEventW = objects[1].getAsBool();
			} else if ("Deb.logTag".equals(key)) {
				Deb.logTag = objects[1].getAsString();
			} else {
				Deb.e("setting", "参数错误！"+key);
			}
		} catch (Exception e) {
			Deb.e("setting", e.toString());
		}
		return null;
	}

}
