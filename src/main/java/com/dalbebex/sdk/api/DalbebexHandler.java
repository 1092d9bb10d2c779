/*
 * Runs on the looper of the thread that creates it and turns each ApiClient message code into a
 * callback on the DalbebexApi it holds. Init codes go to initCallBack. Login codes close the
 * loading dialog first. A login success stores the user id, name, password and token through
 * PrefsHelper, shows the floating frame, and then calls mLoginCallBack. Any other code, LOGOUT
 * included, only logs msg.obj.
 */
package com.dalbebex.sdk.api;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalbebex.sdk.bean.User;
import com.dalbebex.sdk.client.ApiClient;
import com.dalbebex.sdk.util.PrefsHelper;
import com.dalbebex.sdk.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 把 ApiClient 的结果转为 InitCallBack / LoginCallBack 的回调；登录成功时保存账号并显示浮动窗口
 */
public class DalbebexHandler extends Handler {

	private DalbebexApi api;

	public DalbebexHandler(DalbebexApi api) {
		this.api = api;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ApiClient.INIT_SUCCESS:
			api.initCallBack.onSuccess();
			break;
		case ApiClient.INIT_FAIL:
			api.initCallBack.onFailure((String) msg.obj);
			break;
		case ApiClient.LOGIN_SUCCESS:
			LoadingDialog.dismiss();
			JSONObject data = (JSONObject) msg.obj;
			String userId = data.optString("userId");
			// The username and password come from the message's data Bundle, which ApiClient fills
			// with the request parameters. They are not taken from the server's reply.
			String username = msg.getData().getString("username");
			String token = data.optString("token");
			PrefsHelper.putString(DalbebexApi.mContext, "userId", userId);
			PrefsHelper.putString(DalbebexApi.mContext, "username", username);
			PrefsHelper.putString(DalbebexApi.mContext, "pwd", msg.getData().getString("password"));
			PrefsHelper.putString(DalbebexApi.mContext, "token", token);
			DalbebexApi.showFloatingFrame();
			api.mLoginCallBack.onSuccess(new User(userId, username, token));
			break;
		case ApiClient.LOGIN_FAIL:
			LoadingDialog.dismiss();
			api.mLoginCallBack.onFailure((String) msg.obj);
			break;
		default:
			Log.d("DalbebexSDK", "退出登录:" + msg.obj);
			break;
		}
	}
}
