/*
 * True for null or zero length; a string of spaces doesn't count as empty.
 */
package com.fenberix.video.sdk.interfaces.file;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
