package com.belsanex.cn.ganga.proxy;

import android.util.Log;

import com.belsanex.cn.ganga.base.IUtils;
import com.belsanex.cn.ganga.base.LoginInfo;
import com.belsanex.cn.ganga.strings.StringTable;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports a channel login to the SDK's server in the background. Its address is one of the SDK's
 * hidden names; without one nothing is sent.
 */
class LoginReporter {

	void report(final LoginInfo info) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = IUtils.bytesToString(StringTable.loginReportUrl);
				if (url.length() == 0) {
					Log.w("sfwarning", "login report: no address");
					return;
				}
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(("productCode=" + URLEncoder.encode(info.productCode, "UTF-8") + "&channelId=" + URLEncoder.encode(info.channelId, "UTF-8") + "&channelUserId=" + URLEncoder.encode(info.channelUserId, "UTF-8")).getBytes("UTF-8"));
					out.close();
					Log.w("sfwarning", "login report code = " + conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					Log.w("sfwarning", "login report e = " + e.toString());
				}
			}
		}).start();
	}
}
