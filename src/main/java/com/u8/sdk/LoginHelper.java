package com.u8.sdk;

import com.u8.sdk.utils.LogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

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
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				LogUtils.e("httpGet " + url + " fail, code:" + response.getStatusLine().getStatusCode());
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			LogUtils.e("httpGet " + url + " fail:" + e);
			return null;
		}
	}
}
