/*
 * A singleton, made on first use, that init must set up with the game's activity before anything
 * reads params, the channel or the main thread. Login goes from the channel's result to
 * onLoginResult and then to AuthTask. AuthTask posts appID, channelID and the result to
 * U8_AUTH_URL on a worker thread, then on the UI thread stores the token and tells the listener.
 * Each lifecycle method forwards the call to every registered callback in the order they were
 * added.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.u8.sdk.utils.LogUtils;
import com.u8.sdk.utils.U8HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the game's activity, the SDK params and the U8 login; hands the plug-ins' results to the
 * app's listener and the activity's lifecycle to the plug-ins' callbacks.
 */
public class U8SDK {
	private static U8SDK instance;

	private Activity context;
	private SDKParams sdkParams;
	private UToken tokenData;
	private IU8SDKListener listener;
	private List<IActivityCallback> activityCallbacks = new ArrayList<IActivityCallback>();

	private U8SDK() {

	}

	public static U8SDK getInstance() {
		if (instance == null) {
			instance = new U8SDK();
		}
		return instance;
	}

	/**
	 * Keeps the activity and loads the SDK params and the plug-in configuration from the assets.
	 */
	public void init(Activity context) {
		this.context = context;
		this.sdkParams = PluginFactory.getInstance().getSDKParams(context);
		PluginFactory.getInstance().loadPluginInfo(context);
	}

	public Activity getContext() {
		return context;
	}

	public SDKParams getSDKParams() {
		return sdkParams;
	}

	public int getAppID() {
		// Needs init first. Integer.parseInt throws NumberFormatException when U8_APPID is absent
		// (null) or isn't a number.
		return Integer.parseInt(sdkParams.getString("U8_APPID"));
	}

	public int getCurrChannel() {
		return Integer.parseInt(sdkParams.getString("U8_Channel"));
	}

	public UToken getUToken() {
		return tokenData;
	}

	public void setSDKListener(IU8SDKListener listener) {
		this.listener = listener;
	}

	public void setActivityCallback(IActivityCallback callback) {
		// Duplicates are not checked, so a callback added twice hears each event twice.
		activityCallbacks.add(callback);
	}

	public void runOnMainThread(Runnable runnable) {
		// Needs init first, because context stays null until then.
		context.runOnUiThread(runnable);
	}

	public void onResult(int code, String msg) {
		LogUtils.d("U8SDK", "onResult code:" + code + ",msg:" + msg);
		if (listener != null) {
			listener.onResult(code, msg);
		}
	}

	public void onLogout() {
		// The token is cleared before the listener is called, so the listener already sees
		// getUToken return null.
		tokenData = null;
		if (listener != null) {
			listener.onLogout();
		}
	}

	/**
	 * Hands the channel's login result to the U8 server in the background.
	 */
	public void onLoginResult(String result) {
		new AuthTask().execute(result);
	}

	class AuthTask extends AsyncTask<String, Void, UToken> {

		@Override
		protected UToken doInBackground(String... args) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appID", getAppID() + "");
			params.put("channelID", getCurrChannel() + "");
			// extension carries the channel's login result string unchanged.
			params.put("extension", args[0]);
			String authResult = U8HttpUtils.httpPost(sdkParams.getString("U8_AUTH_URL"), params);
			LogUtils.d("U8SDK", "The auth result is " + authResult);
			try {
				JSONObject json = new JSONObject(authResult);
				// A state of 1 is the only success. For example,
				// {"state":1,"data":{"userID":5,"token":"t"}} yields UToken(5,"t"), and any other
				// state yields null.
				if (json.getInt("state") != 1) {
					LogUtils.e("U8SDK", "auth fail, state:" + json.getInt("state"));
					return null;
				}
				JSONObject data = json.getJSONObject("data");
				return new UToken(data.getInt("userID"), data.getString("token"));
			} catch (Exception e) {
				// Malformed JSON or a missing key ends up here and also yields null.
				LogUtils.e("U8SDK", "auth fail:" + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(UToken authResult) {
			// Runs on the UI thread; a failed auth stores null and replaces any earlier token.
			tokenData = authResult;
			if (listener != null) {
				listener.onLoginResult(authResult);
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The loop iterates the live list, so registering a callback while events are being
		// dispatched makes the iterator throw ConcurrentModificationException.
		for (IActivityCallback callback : activityCallbacks) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onStart() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onStart();
		}
	}

	public void onRestart() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onRestart();
		}
	}

	public void onResume() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onResume();
		}
	}

	public void onPause() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onPause();
		}
	}

	public void onStop() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onStop();
		}
	}

	public void onDestroy() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onDestroy();
		}
	}

	public void onNewIntent(Intent intent) {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onNewIntent(intent);
		}
	}
}
