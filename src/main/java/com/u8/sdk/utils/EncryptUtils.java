package com.u8.sdk.utils;

import java.security.MessageDigest;

public class EncryptUtils {

	/**
	 * The MD5 of the UTF-8 text as hex digits; "" if it can't be computed.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtils.e("md5 fail:" + e);
			return "";
		}
	}
}
