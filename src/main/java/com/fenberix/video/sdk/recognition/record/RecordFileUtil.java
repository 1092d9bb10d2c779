/*
 * Static file helpers used by the recording code: a fixed speech data file name, creating folders,
 * deleting and checking files, reading whole files into byte arrays, appending bytes to files, and
 * making a hex MD5 name from a URL. The directory-plus-filename overloads join the two parts with
 * File.separator and delegate to the single-path forms, and the writeFile overload creates the
 * directory first. Failures are caught and turned into null or false return values instead of
 * being thrown.
 */
package com.fenberix.video.sdk.recognition.record;

import com.github.snowdream.android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RecordFileUtil {
	private static final String TAG = RecordFileUtil.class.getSimpleName();
	
	/** 百度语音数据文件 */
	public static String BD_RECORD_FILENAME = "bd_pcm_data.pcm";
	
	private static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < src.length; i++) {
			// Masking removes sign extension: byte -1 becomes 255, giving "ff" instead of a
			// negative value.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Pads single hex digits, so byte 0x0A gives "0a" and every byte always takes two
			// characters.
			if (hv.length() == 1) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

    /**
     * A null stream is ignored, and close errors are printed rather than thrown.
     */
    public static void closeStream(FileInputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeStream(FileOutputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The result of mkdirs is ignored; the File is returned whether or not the folder now exists.
	 */
	public static File createFolder(String folderName) {
		File folder = new File(folderName);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * Returns true when there is nothing to delete, meaning a null or empty path or a path that
	 * does not exist.
	 */
	public static boolean deleteDownloadFile(String filePath) {
		boolean isSuccess = true;
		if (filePath == null || filePath.length() <= 0) {
			return isSuccess;
		}
		File file = new File(filePath);
		if (file.exists()) {
			// an existing path that is not a file counts as a failure
			isSuccess = false;
			if (file.isFile()) {
				isSuccess = file.delete();
			}
		}
		return isSuccess;
	}

	/**
	 * Returns "" for null or empty input; otherwise the 16-byte MD5 digest gives a 32-character
	 * lowercase hex name.
	 */
	public static String getNewFileNameByUrl(String url) {
		String fileName = "";
		if (url == null || url.length() == 0) {
			return fileName;
		}

		try {
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(url.getBytes());
			fileName = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			// The fallback name is the decimal hash code and may carry a minus sign, such as
			// "-42".
			fileName = String.valueOf(url.hashCode());
		}
		return fileName;
	}

	/**
	 * Also true for directories, since only exists() is checked.
	 */
	public static boolean isExistFile(String filePath) {
		if (filePath != null) {
			if (filePath.length() > 0) {
				File file = new File(filePath);
				if (file.exists()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null when the file is missing or reading fails; the stream is closed in every case.
	 */
	public static byte[] readFile(String path) {

		byte[] b = null;

		FileInputStream in = null;

		File file = null;

		try {
			file = new File(path);
			if (file != null && file.exists()) {
				in = new FileInputStream(file);
				b = readFileStream(in);
			}
		} catch (Exception ex) {
			Log.d(TAG, "readFilePathEx:" + ex.toString());
		} finally {
			closeStream(in);
		}

		return b;
	}

	public static byte[] readFile(String directory, String filename) {

		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append(directory);
		stringBuffer.append(File.separator);
		stringBuffer.append(filename);

		return readFile(stringBuffer.toString());
	}

	/**
	 * The returned stream stays open, so the caller must close it, for example with closeStream;
	 * it is null if the file is missing.
	 */
	public static FileInputStream readFileInputStream(String path) {

		FileInputStream in = null;

		File file = null;

		try {
			file = new File(path);
			if (file != null && file.exists()) {
				in = new FileInputStream(file);
			}
		} catch (Exception ex) {
			Log.d(TAG, "readFilePathEx:" + ex.toString());
		}

		return in;
	}

	public static byte[] readFileStream(FileInputStream fileInputStream) {

		byte[] b = null;

		try {
			// The array is sized from available() and filled by a single read call.
			b = new byte[fileInputStream.available()];
			fileInputStream.read(b);
		} catch (Exception ex) {
			Log.d(TAG, "readFileStream:" + ex.toString());
		}

		return b;
	}

	public static boolean writeFile(String directory, String filename,
			byte[] data) {

		createFolder(directory); // 写入之前创建目录

		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append(directory);
		stringBuffer.append(File.separator);
		stringBuffer.append(filename);

		return writeFile(stringBuffer.toString(), data);
	}

	public static boolean writeFile(String path, byte[] data) {

		boolean isSuccess = true;

		File file = null;

		FileOutputStream out = null;

		try {
			file = new File(path);
			// Opens in append mode, so repeated writes to the same path add to the existing
			// content instead of replacing it.
			out = new FileOutputStream(file, true);
			isSuccess = writeFileStream(out, data);
		} catch (Exception ex) {
			isSuccess = false;
			ex.printStackTrace();
		} finally {
			// Runs even when opening or writing failed, and it skips a null stream.
			closeStream(out);
		}

		return isSuccess;
	}

    /**
     * Flushes after writing; any exception is printed and reported as false.
     */
    private static boolean writeFileStream(FileOutputStream out, byte[] data) {

		boolean isSuccess = true;

		try {
			out.write(data);
			out.flush();
		} catch (Exception ex) {
			isSuccess = false;
			ex.printStackTrace();
		}

		return isSuccess;
	}
}
