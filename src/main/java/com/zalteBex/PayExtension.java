package com.zalteBex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UToken;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8Updata;
import com.u8.sdk.plugin.U8User;

public class PayExtension implements FREExtension {

	@Override
	public void initialize() {
	}

	/**
	 * Starts U8SDK on the AIR activity and its user, pay and update managers; each U8SDK result
	 * goes to AIR as a status event, the code as its code and the message as its level, the U8
	 * login as "login" with "userID:token" (or "fail") and the logout as "logout". The AIR
	 * activity's lifecycle is handed on to U8SDK.
	 */
	@Override
	public FREContext createContext(String type) {
		final PayContext context = new PayContext();
		final Activity activity = context.getActivity();
		U8SDK.getInstance().init(activity);
		U8SDK.getInstance().setSDKListener(new IU8SDKListener() {

			@Override
			public void onResult(int code, String msg) {
				Deb.d(code + ":" + msg);
				context.dispatchStatusEventAsync(code + "", msg);
			}

			@Override
			public void onLoginResult(UToken authResult) {
				String msg = authResult == null ? "fail" : authResult.getUserID() + ":" + authResult.getToken();
				Deb.d("login:" + msg);
				context.dispatchStatusEventAsync("login", msg);
			}

			@Override
			public void onLogout() {
				Deb.d("logout");
				context.dispatchStatusEventAsync("logout", "");
			}
		});
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity a) {
				if (a == activity) {
					U8SDK.getInstance().onStart();
				}
			}

			@Override
			public void onActivityResumed(Activity a) {
				if (a == activity) {
					U8SDK.getInstance().onResume();
				}
			}

			@Override
			public void onActivityPaused(Activity a) {
				if (a == activity) {
					U8SDK.getInstance().onPause();
				}
			}

			@Override
			public void onActivityStopped(Activity a) {
				if (a == activity) {
					U8SDK.getInstance().onStop();
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity a) {
				if (a == activity) {
					U8SDK.getInstance().onDestroy();
				}
			}
		});
		U8User.getInstance().init();
		U8Pay.getInstance().init();
		U8Updata.getInstance().init();
		return context;
	}

	@Override
	public void dispose() {
	}
}
