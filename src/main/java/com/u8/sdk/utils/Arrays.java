/*
 * Reports whether any element of a string array equals the given value.
 */
package com.u8.sdk.utils;

public class Arrays {

	public static boolean contain(String[] arr, String value) {
		for (String s : arr) {
			if (s.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
