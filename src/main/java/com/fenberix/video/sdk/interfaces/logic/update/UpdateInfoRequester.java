/*
 * Serializes an update request to JSON, POSTs it to the configured update URL and reports the
 * outcome on the default EventBus as a GetDownInfoResp instead of a return value.
 * sendUpdateRequest blocks the calling thread for the whole exchange, and each path that ends the
 * call posts a response before returning. Connect timeouts, refused connections and socket
 * timeouts are retried with a fresh client, up to three attempts in total. A non-200 status, a
 * body that cannot be parsed or any other exception ends the call at once with a failure code.
 */
package com.fenberix.video.sdk.interfaces.logic.update;

import com.github.snowdream.android.util.Log;
import com.google.gson.Gson;
import com.fenberix.video.sdk.constant.VideoTroopsConstants;
import com.fenberix.video.sdk.interfaces.config.ConfigManager;
import com.fenberix.video.sdk.interfaces.file.ExceptionUtils;
import com.fenberix.video.sdk.interfaces.logic.event.GetDownInfoResp;
import com.fenberix.video.sdk.interfaces.logic.model.JsonReqRespObj;
import com.fenberix.video.sdk.interfaces.logic.model.JsonUpdateInfoRespObj;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 更新信息请求器
 * 
 */
public class UpdateInfoRequester {

	private static final String TAG = UpdateInfoRequester.class.getSimpleName();
	
	public static void sendUpdateRequest(JsonReqRespObj jsonReqRespObj) {
		HttpPost httpPost = null;
		DefaultHttpClient httpclient = null;
		int reconnectTimes = 0;
		// Starts empty so that if JSON encoding fails, the request is still sent with an empty
		// body rather than the call stopping here.
		byte[] mBytes = new byte[0];
		final String requestUpdateUrl;
		try {
			Gson gson = new Gson();
			String json = gson.toJson(jsonReqRespObj);
			Log.d(TAG, "请求的json为：" + json);
			mBytes = json
					.getBytes();
		} catch (Exception e) {
			Log.e(TAG,
					"encodeUpdateReqInfo:" + jsonReqRespObj
							+ " failure.exception:" + ExceptionUtils.getStackTraceString(e));
		}
		// The URL is read once, before the loop, so every retry targets the same address.
		StringBuffer urlBuffer = new StringBuffer(); 
		urlBuffer.append(ConfigManager.getInstance().getUpdateRequestUrl());
		requestUpdateUrl = urlBuffer.toString();
		Log.d(TAG, "requestUpdateUrl : " + urlBuffer);
		Log.d(TAG, "UpdateReqInfo : " + jsonReqRespObj);
		Log.d(TAG, "bytes : " + mBytes.toString());
		// Built once and reused on every attempt; a byte-array entity is repeatable, so it can be
		// sent again on a retry.
		ByteArrayEntity reqEntity = new ByteArrayEntity(mBytes);
		while(true){
			// The first attempt counts as 1, so the check against 3 below allows attempts 1, 2 and
			// 3.
			reconnectTimes++;
			String checkUpdateResp = null;
			GetDownInfoResp getDownInfoResp = null;
			try {
				httpPost = new HttpPost(requestUpdateUrl);
				httpPost.setEntity(reqEntity);
				httpclient = new DefaultHttpClient();
				// HttpClient parameter keys in milliseconds: 10000 gives a 10-second limit for
				// connecting and for each socket read.
				httpclient.getParams().setParameter("http.connection.timeout",
						10000);
				httpclient.getParams().setParameter("http.socket.timeout",
						10000);
				HttpResponse httpResponse = httpclient.execute(httpPost);
				int rc = httpResponse.getStatusLine()
						.getStatusCode();

				// Any status other than 200, including other 2xx codes, is reported as RESULT_FAIL
				// with no retry.
				if (rc == HttpURLConnection.HTTP_OK) {
					byte[] data = EntityUtils.toByteArray(httpResponse
							.getEntity());
					checkUpdateResp = new String(data);
				} else {
					getDownInfoResp = new GetDownInfoResp();
					getDownInfoResp.setResult(VideoTroopsConstants.RESULT_FAIL);
					getDownInfoResp.setMsg(VideoTroopsConstants.getMsg(VideoTroopsConstants.RESULT_FAIL));
					EventBus.getDefault().post(getDownInfoResp);
					Log.e(TAG, "rc != HttpURLConnection.HTTP_OK");
					return;
				}
				// Parse errors are caught here so they end as RESULT_FAIL instead of reaching the
				// outer catch and being reported as a network error.
				try {
					Gson gson = new Gson();
					// The body is parsed twice: first generically to read cmd, then as the
					// concrete response type.
					JsonReqRespObj resp = gson.fromJson(checkUpdateResp, JsonReqRespObj.class);
					int cmd = resp.getCmd();	
					Log.i(TAG, resp.getObj().toString());
					switch (cmd) {
						// Only cmd 101 produces a result; any other cmd leaves getDownInfoResp
						// null, which the fallback below turns into RESULT_FAIL.
						case 101:
							JsonUpdateInfoRespObj jsonUpdateInfoRespObj = gson.fromJson(checkUpdateResp, JsonUpdateInfoRespObj.class);
							getDownInfoResp = new GetDownInfoResp();
							getDownInfoResp.setJsonUpdateInfoRespObj(jsonUpdateInfoRespObj);
							getDownInfoResp.setResult(VideoTroopsConstants.RESULT_REQ_OK);
						break;
					}
				} catch (Exception e) {
					Log.e(TAG,
							"decodeUpdateReqInfo failure.exception:"
									+ ExceptionUtils.getStackTraceString(e));
				}
				Log.d(TAG, "checkUpdateResp:"+checkUpdateResp);
				// 无有效响应时以请求失败结束
				if(getDownInfoResp == null){
					getDownInfoResp = new GetDownInfoResp();
					getDownInfoResp.setResult(VideoTroopsConstants.RESULT_FAIL);
					getDownInfoResp.setMsg(VideoTroopsConstants.getMsg(VideoTroopsConstants.RESULT_FAIL));
				}
				EventBus.getDefault().post(getDownInfoResp);
				return;
			} catch (Exception e) {
				Log.i(TAG, "sendMessageData：000:" + e.toString());
				if (e instanceof ConnectTimeoutException || e instanceof HttpHostConnectException || e instanceof SocketTimeoutException) {
					// For example, a timeout on the third attempt finds reconnectTimes at 3 and
					// posts RESULT_OUT_RECONNECT_TIMES.
					if (reconnectTimes >= 3) {
						 getDownInfoResp = new GetDownInfoResp();
						 getDownInfoResp.setResult(VideoTroopsConstants.RESULT_OUT_RECONNECT_TIMES);
						 getDownInfoResp.setMsg(VideoTroopsConstants.getMsg(VideoTroopsConstants.RESULT_OUT_RECONNECT_TIMES));
						 EventBus.getDefault().post(getDownInfoResp);
						 Log.d(TAG, "checkUpdateResp:reconnectTimes >= FenberixPluginImplConstant.MAX_RECONNECT_TIMES");
						 return;
					} else {
						Log.i(TAG, "连接超时，第" + reconnectTimes + "次重新连接");
						// Nulling the client here means the finally block does not shut the same
						// client down a second time for this attempt.
						if (httpclient != null) {
							httpclient.getConnectionManager().shutdown();
							httpclient = null;
						}
						if (httpPost != null && !httpPost.isAborted()) {
							httpPost.abort();
							httpPost = null;
						}
					}
				} else {		
					 getDownInfoResp = new GetDownInfoResp();
					 getDownInfoResp.setResult(VideoTroopsConstants.RESULT_NEWWORK_ERROR);
					 getDownInfoResp.setMsg(VideoTroopsConstants.getMsg(VideoTroopsConstants.RESULT_NEWWORK_ERROR));
					 EventBus.getDefault().post(getDownInfoResp);
					 Log.d(TAG, "checkUpdateResp:网络连接错误,请检查网络！");
					 return;
				}
			} finally {
				// Runs after every attempt, including each return, so the next iteration always
				// starts with a newly created client.
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
				if (httpPost != null && !httpPost.isAborted()) {
					httpPost.abort();
				}
			}
		}
	}
}
