/*
 * Prints the fixed version string 1.3.8 when run as a program.
 */
package com.bratero.nzsgz;

/**
 * 输出版本号
 */
public class GetVersionCode {

	public static void main(String[] args) {
		System.out.println("1.3.8");
	}

}
