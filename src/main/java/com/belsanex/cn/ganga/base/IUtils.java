package com.belsanex.cn.ganga.base;

import java.nio.charset.Charset;

public class IUtils {

	/**
	 * The bytes as UTF-8 text.
	 */
	public static String bytesToString(byte[] bytes) {
		return new String(bytes, Charset.forName("UTF-8"));
	}
}
