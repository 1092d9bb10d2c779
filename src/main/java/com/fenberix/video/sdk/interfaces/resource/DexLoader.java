/*
 * Loads a dex file shipped as an asset into one process-wide DexClassLoader. loadDex copies the
 * asset into extractDir, keeping any existing copy, then builds the loader and caches it in a
 * static field, so later calls return that instance whatever arguments they pass. The loader's
 * parent is the system class loader's parent, so classes resolve against boot classes rather than
 * the app's own.
 */
package com.fenberix.video.sdk.interfaces.resource;

import android.content.Context;

import com.github.snowdream.android.util.Log;
import com.fenberix.video.sdk.interfaces.file.AndroidVersion;

import dalvik.system.DexClassLoader;

import java.io.File;

public class DexLoader {
	private static final String TAG = DexLoader.class.getSimpleName();
	/**
	 * Stays null if the dex file was absent when loadDex ran, so a later loadDex call tries again.
	 */
	private static DexClassLoader dexLoader = null;

	public static DexClassLoader loadDex(Context ctx, String dexFileName, String extractDir) {
		if (dexLoader == null) {
			extractDex(ctx, dexFileName, extractDir);
			// from API 14 on, optimized dex output goes to the app's private "dex" dir
			if (AndroidVersion.getSdkVersion() >= 14) {
				File dexFolder = ctx.getDir("dex", Context.MODE_PRIVATE);
				dexLoader = createDexLoader(extractDir + File.separator + dexFileName, dexFolder.getAbsolutePath());
			} else {
				dexLoader = createDexLoader(extractDir + File.separator + dexFileName, extractDir);
			}
		}
		return dexLoader;
	}

	public static DexClassLoader createDexLoader(String dexFileName, String optDirPath) {
		synchronized (DexLoader.class) {
			DexClassLoader dcl = null;
			File dexFile = new File(dexFileName);
			// Returns null when the file is missing, for example if the asset copy failed.
			if (dexFile.exists()) {
				// The native library path is null, so no extra native library directory is
				// searched for this code.
				dcl = new DexClassLoader(dexFile.toString(), optDirPath, null, ClassLoader.getSystemClassLoader().getParent());
			}
			return dcl;
		}
	}

	/**
	 * Creates extractDir as a side effect even when only checking.
	 */
	public static Boolean dexFileExists(String dexFileName, String extractDir) {
		// extractDir is created as a side effect, even when the method only checks for the file.
		File dexFolder = new File(extractDir);
		if (!dexFolder.exists()) {
			dexFolder.mkdirs();
		}
		try {
			File dexFile = new File(dexFolder, dexFileName);
			if (dexFile.exists()) {
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
		}
		return false;
	}

	public static void extractDex(Context ctx, String dexFileName, String extractDir) {
		AssetsUtil.copyAssetToDir(ctx, dexFileName, extractDir, false);
	}

}
