/*
 * Sends form POSTs to serverUrl plus a path. Every request carries the device's appId, partnerId,
 * gameId and udid, and its outcome goes as a Message to the caller's Handler. init and login
 * reread serverUrl from the config before posting, but logout uses the last value read, so logout
 * depends on an earlier init or login. Each request runs on its own new thread, and the result is
 * delivered on the handler's thread.
 */
package com.dalbebex.sdk.client;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalbebex.sdk.util.ConfigReader;
import com.dalbebex.sdk.util.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 与SDK服务器通讯（地址取自配置 serverUrl）。请求在工作线程中发出，结果以消息发给调用者的 Handler：
 * 成功时 obj 为服务器返回的 data，失败时为错误信息；消息的 data 带着请求的参数。
 */
public class ApiClient {

	/**
	 * Message what codes. logout uses LOGOUT for both outcomes, so DalbebexHandler handles it in
	 * its default branch.
	 */
	public static final int INIT_SUCCESS = 1;
	public static final int INIT_FAIL = 2;
	public static final int LOGIN_SUCCESS = 3;
	public static final int LOGIN_FAIL = 4;
	public static final int LOGOUT = 5;

	private static ApiClient instance;

	/**
	 * Set from the config by init and login. logout reads it without setting it.
	 */
	private String serverUrl;

	public static ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	public void init(DeviceInfo deviceInfo, Context context, Handler handler) {
		serverUrl = ConfigReader.getValue(context, "serverUrl");
		post("/init", getParams(deviceInfo), handler, INIT_SUCCESS, INIT_FAIL);
	}

	public void login(Context context, String username, String password, DeviceInfo deviceInfo,
			Handler handler, String type) {
		serverUrl = ConfigReader.getValue(context, "serverUrl");
		// Each call builds a fresh map, so adding username, password and type does not affect
		// other requests.
		Map<String, String> params = getParams(deviceInfo);
		params.put("username", username);
		params.put("password", password);
		params.put("type", type);
		post("/login", params, handler, LOGIN_SUCCESS, LOGIN_FAIL);
	}

	public void logout(String userId, Handler handler, DeviceInfo deviceInfo) {
		Map<String, String> params = getParams(deviceInfo);
		params.put("userId", userId);
		post("/logout", params, handler, LOGOUT, LOGOUT);
	}

	private Map<String, String> getParams(DeviceInfo deviceInfo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", deviceInfo.getAppId());
		params.put("partnerId", deviceInfo.getPartnerId());
		params.put("gameId", deviceInfo.getGameId());
		params.put("udid", deviceInfo.getUdid());
		return params;
	}

	/**
	 * 服务器返回 {"code":0,"data":{...}} 为成功，其它 code 为失败，msg 为原因
	 */
	private void post(final String path, final Map<String, String> params, final Handler handler,
			final int success, final int fail) {
		// The URL is fixed before the thread starts, so a later change to serverUrl does not
		// affect a request already in flight.
		final String url = serverUrl + path;
		new Thread() {
			@Override
			public void run() {
				Message msg;
				try {
					JSONObject result = new JSONObject(httpPost(url, params));
					// optInt with a default of -1 makes a reply without a numeric code count as a
					// failure. For example, {"code":1,"msg":"bad"} sends fail with obj "bad", and
					// {"code":0} sends success with obj null because data is absent.
					if (result.optInt("code", -1) == 0) {
						msg = handler.obtainMessage(success, result.optJSONObject("data"));
					} else {
						msg = handler.obtainMessage(fail, result.optString("msg"));
					}
				} catch (Exception e) {
					// Any exception, whether from the network, the HTTP call or JSON parsing,
					// becomes the fail code with a fixed network-failure message.
					Log.e("DalbebexSDK", url + " 请求失败:" + e);
					msg = handler.obtainMessage(fail, "网络连接失败");
				}
				// The request parameters, including the password for login, are copied into the
				// message's Bundle so the handler can read what was sent.
				Bundle request = new Bundle();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					request.putString(entry.getKey(), entry.getValue());
				}
				msg.setData(request);
				msg.sendToTarget();
			}
		}.start();
	}

	private static String httpPost(String url, Map<String, String> params) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Null values are sent as empty strings. For example, a null udid is sent as an empty
			// udid field.
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue() == null ? "" : entry.getValue()));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		// The body is read as text, as UTF-8 unless the response declares a charset. The HTTP
		// status is not checked, so a non-JSON error body fails at the JSON parse.
		return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8");
	}
}
