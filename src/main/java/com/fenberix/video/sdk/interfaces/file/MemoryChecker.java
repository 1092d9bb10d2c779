/*
 * Reports whether external storage is mounted and how many bytes are free on it.
 */
package com.fenberix.video.sdk.interfaces.file;

import android.os.Environment;
import android.os.StatFs;

/**
 * 外部存储是否可用及其剩余空间
 */
public class MemoryChecker {

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 外部存储的剩余字节数
	 */
	public static long getAvailableSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast makes the product a long. For example, 1,000,000 free blocks of 4096 bytes give
		// 4,096,000,000, which is past the int maximum.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}
}
