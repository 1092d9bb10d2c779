/*
 * Copies a file from the app's bundled assets into storage in 1 KB chunks. copyAsset writes into
 * the app's private files area under the same name. copyAssetToDir writes into a given directory,
 * creating it if needed, and either replaces or keeps an existing copy. Both methods log
 * exceptions and return false instead of throwing.
 */
package com.fenberix.video.sdk.interfaces.resource;

import android.content.Context;

import com.github.snowdream.android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtil {
	private static String TAG = "AssetsUtil";

	public static boolean copyAsset(Context context, String filePath) {
		try {
			InputStream is = context.getAssets().open(filePath);
			// openFileOutput takes a bare file name, so filePath here must not contain a path
			// separator.
			FileOutputStream fos = context.openFileOutput(filePath,
					Context.MODE_PRIVATE);

			byte[] buffer = new byte[1024];
			int ret = -1;

			while ((ret = is.read(buffer)) > 0) {
				fos.write(buffer, 0, ret);
			}

			is.close();
			fos.close();
			return true;
		} catch (Exception e) {
			Log.w(TAG, "e:" + e.toString());
		}
		return false;
	}

	public static boolean copyAssetToDir(Context context, String filePath,
			String targetDir, boolean cover) {
		InputStream is = null;
		OutputStream fos = null;

		File targetDirFile = new File(targetDir);
		if (!targetDirFile.exists()) {
			targetDirFile.mkdirs();
		}

		try {
			File fullTargetFile = new File(targetDirFile, filePath);
			// When cover is false, an existing file counts as already copied and is left
			// unchanged, even if it differs from the asset.
			if (fullTargetFile.exists()) {
				if (cover)
					fullTargetFile.delete();
				else {
					return true;
				}
			}

			is = context.getAssets().open(filePath);
			fos = new FileOutputStream(fullTargetFile);

			if (is != null) {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
			}

			return true;
		} catch (Exception e) {
			Log.w(TAG, "e:" + e.toString());
		} finally {
			// These closes run on every path, including exceptions thrown mid-copy.
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				Log.w(TAG, "e:" + e.toString());
			}
		}
		return false;
	}

}
