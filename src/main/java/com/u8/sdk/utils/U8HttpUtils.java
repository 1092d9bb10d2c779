/*
 * Sends a form-encoded POST through Apache HttpClient and returns the response body decoded as
 * UTF-8.
 */
package com.u8.sdk.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class U8HttpUtils {

	/**
	 * Posts the params as a form and returns the answer's body; null when the request fails.
	 */
	public static String httpPost(String url, Map<String, String> params) {
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A null map value is sent as an empty string, so the key still appears in the
				// form.
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue() == null ? "" : entry.getValue()));
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			// A new DefaultHttpClient is built for every request, so each call opens its own
			// connection.
			HttpResponse response = new DefaultHttpClient().execute(post);
			// Any status other than 200 gives null, just as a thrown exception does, so callers
			// cannot tell the two cases apart.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				LogUtils.e("httpPost " + url + " fail, code:" + response.getStatusLine().getStatusCode());
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			LogUtils.e("httpPost " + url + " fail:" + e);
			return null;
		}
	}
}
