package com.u8.sdk;

import com.u8.sdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs YiJieSDK's login check request and keeps whether the check passed.
 */
public class LoginHelper {
	private static LoginHelper instance;

	private boolean login;

	public static LoginHelper instance() {
		if (instance == null) {
			instance = new LoginHelper();
		}
		return instance;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	/**
	 * Gets the address and returns the answer's body; null when the request fails.
	 */
	public static String executeHttpGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.e("httpGet " + url + " fail, code:" + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString("UTF-8");
		} catch (Exception e) {
			LogUtils.e("httpGet " + url + " fail:" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
