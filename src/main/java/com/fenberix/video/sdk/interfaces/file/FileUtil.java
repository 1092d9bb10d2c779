/*
 * Static file helpers: unique file creation, an MD5 hex string, and byte-array read and write
 * addressed by directory plus name. The public read and write entry points join dir and name with
 * File.separator, then delegate to private helpers that open a stream, do a single read or write,
 * and close it in a finally block. Apart from createTempFile, which throws IOException, failures
 * are printed or logged and come back as false or null rather than being thrown.
 */
package com.fenberix.video.sdk.interfaces.file;

import com.github.snowdream.android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {
	private static final String TAG = FileUtil.class.getSimpleName();

	/**
	 * Tries prefix+suffix in dir, then prefix+1+suffix, prefix+2+suffix and so on until
	 * createNewFile succeeds.
	 */
	public static File createTempFile(String prefix, String suffix, File dir)
			throws IOException {
		File result;
		// A null suffix becomes ".tmp"; a null dir falls back to the java.io.tmpdir property, or
		// to the working directory if that property is unset.
		if (suffix == null)
			suffix = ".tmp";

		if (dir == null) {
			String tmpdir = System.getProperty("java.io.tmpdir", ".");
			dir = new File(tmpdir);
		}

		int tries = 0;
		do {
			// With prefix "v" and suffix ".amr", the first try is v.amr, the second v1.amr, the
			// third v2.amr.
			result = new File(dir, (tries == 0 ? prefix : prefix + tries) + suffix);
			tries++;
		} while (!result.createNewFile());
		return result;
	}

	public static String md5(String s) {
		// Input that StringUtils.isEmpty accepts returns "" without hashing.
		if (StringUtils.isEmpty(s))
			return "";
		byte[] digest;
		String returnValue;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest of non-ASCII text depends
			// on that charset.
			md5.update(s.getBytes());
			digest = md5.digest();
			returnValue = toHex(digest);

		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the decimal hashCode is returned, so the result is not always
			// 32 hex characters.
			returnValue = String.valueOf(s.hashCode());
		}

		return returnValue;
	}

	private static String toHex(byte[] digest) {
		StringBuilder result = new StringBuilder();

		String hex;
		for (int i = 0; i < digest.length; i++) {
			// Masking with 0xFF maps a negative byte into 0-255. For example, byte -1 gives "ff",
			// and byte 10 gives "a", which is padded to "0a".
			hex = Integer.toHexString((0xFF & digest[i]));
			if (hex.length() == 1) {
				result.append('0');
			}
			result.append(hex);
		}

		return result.toString();
	}

	private static void closeOutputStream(FileOutputStream os) {
		if (null != os) {
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean writeBytes(FileOutputStream os, byte[] bytes) {
		try {
			os.write(bytes);
			os.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean writeFileToDir(String dir, String fileName,
			byte[] bytes) {
		// The directory is created first so that the FileOutputStream can open a file inside it.
		ensureDir(dir);
		String path = dir + File.separator + fileName;
		return writeFile(path, bytes);
	}

	private static boolean writeFile(String strFile, byte[] data) {
		File file = new File(strFile);
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			return writeBytes(os, data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeOutputStream(os);
		}
		return false;
	}

	private static byte[] readStream(FileInputStream is) {
		byte[] b = null;
		try {
			// Reads in one call into a buffer sized by available(). On an exception it returns b
			// as it stood, which is null if the failure came before allocation.
			b = new byte[is.available()];
			is.read(b);
		} catch (Exception e) {
			Log.d(TAG, "readFileStream:" + e.toString());
		}
		return b;
	}

	public static byte[] readFile(String strDir, String strFile) {
		String strFilePath = strDir + File.separator + strFile;
		return readFileAt(strFilePath);
	}

	private static void closeInputStream(FileInputStream is) {
		if (null != is) {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static byte[] readFileAt(String strFile) {
		FileInputStream is = null;
		File f = new File(strFile);
		try {
			// A missing file returns null without opening a stream.
			if (f.exists()) {
				is = new FileInputStream(f);
				return readStream(is);
			}
		} catch (Exception e) {
			Log.d(TAG, "readFilePathEx:" + e.toString());
		} finally {
			closeInputStream(is);
		}

		return null;
	}

	public static boolean deleteFile(String path) {
		// Null, empty and already-missing paths count as success. An existing directory returns
		// false and is left in place.
		if (null != path && path.length() > 0) {
			File file = new File(path);
			if (!file.exists()) {
				return true;
			}
			if (file.isFile()) {
				return file.delete();
			}
			return false;
		}
		return true;
	}
	
	public static File ensureDir(String dirPath) {
		File f = new File(dirPath);
		// The result of mkdirs is ignored, and the File is returned whether or not creation
		// worked.
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}
}
