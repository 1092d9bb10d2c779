/*
 * Gives the game static entry points that each reach the SdkProxy singleton. Login, pay, data
 * reports, extend and exit run on the caller's thread. Logout and the lifecycle events are posted
 * through runOnUiThread, which runs them at once if the caller is already on the activity's UI
 * thread and queues them otherwise. The lifecycle events go through ActivityStubTask subclasses,
 * each calling one method of the channel's activity stub. An exception there is logged instead of
 * reaching the game.
 */
package com.belsanex.cn.ganga.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belsanex.cn.ganga.base.IActivityStub;
import com.belsanex.cn.ganga.proxy.ActivityStubTask;
import com.belsanex.cn.ganga.proxy.LogoutTask;
import com.belsanex.cn.ganga.proxy.SdkProxy;

import java.util.Map;

/**
 * The channel SDK's static facade for the game: each call hands on to SdkProxy, which reaches the
 * channel's adapter.
 */
public class SFOnlineHelper {

	public static void onCreate(Activity activity) {
		SdkProxy.getInstance().init(activity);
	}

	public static void setLoginListener(Context context, SFOnlineLoginListener listener) {
		SdkProxy.getInstance().setLoginListener(listener);
	}

	public static void login(Activity activity, Object customParams) {
		SdkProxy.getInstance().login(activity, customParams);
	}

	public static void logout(Activity activity, Object customParams) {
		// Unlike login, logout is posted to the UI thread. LogoutTask logs, rather than throws,
		// when the user manager lookup fails.
		activity.runOnUiThread(new LogoutTask(SdkProxy.getInstance(), activity, customParams));
	}

	public static void pay(Context context, int price, String unitName, int count, String callBackInfo, String callBackUrl, SFOnlinePayResultListener listener) {
		// The helper takes callBackInfo before callBackUrl and passes them to payByUnit in that
		// same order, so swapping them here would swap them for the channel.
		SdkProxy.getInstance().payByUnit(context, price, unitName, count, callBackInfo, callBackUrl, listener);
	}

	/**
	 * With no channel extend the report is logged and dropped.
	 */
	public static void setRoleData(Context context, String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
		try {
			SdkProxy.getInstance().submitRoleData(context, roleId, roleName, roleLevel, zoneId, zoneName);
		} catch (Exception e) {
			Log.w("sfwarning", "setRoleData e = " + e);
		}
	}

	/**
	 * As with setRoleData, an exception from SdkProxy is logged under the sfwarning tag and not
	 * passed on to the game.
	 */
	public static void setData(Context context, String key, Object value) {
		try {
			SdkProxy.getInstance().submitData(context, key, value);
		} catch (Exception e) {
			Log.w("sfwarning", "setData e = " + e);
		}
	}

	/**
	 * Returns whatever SdkProxy.expand gives. Unlike setData, nothing is caught here, so an
	 * exception from expand reaches the game.
	 */
	public static String extend(Context context, String cmd, Map params) {
		return SdkProxy.getInstance().expand(context, cmd, params);
	}

	/**
	 * ExitGameTask calls the listener's onNoExiterProvide when no exiter is found, so the game
	 * must be ready to show its own exit UI.
	 */
	public static void exit(Activity activity, SFOnlineExitListener listener) {
		SdkProxy.getInstance().exitGame(activity, listener);
	}

	public static void onPause(final Activity activity) {
		// Each lifecycle method builds an anonymous ActivityStubTask that calls the matching stub
		// method. The activity parameter is final so the anonymous class can capture it.
		activity.runOnUiThread(new ActivityStubTask(SdkProxy.getInstance(), activity) {

			@Override
			protected void call(IActivityStub stub) {
				stub.onPause(activity);
			}
		});
	}

	public static void onResume(final Activity activity) {
		activity.runOnUiThread(new ActivityStubTask(SdkProxy.getInstance(), activity) {

			@Override
			protected void call(IActivityStub stub) {
				stub.onResume(activity);
			}
		});
	}

	public static void onStop(final Activity activity) {
		activity.runOnUiThread(new ActivityStubTask(SdkProxy.getInstance(), activity) {

			@Override
			protected void call(IActivityStub stub) {
				stub.onStop(activity);
			}
		});
	}

	public static void onRestart(final Activity activity) {
		activity.runOnUiThread(new ActivityStubTask(SdkProxy.getInstance(), activity) {

			@Override
			protected void call(IActivityStub stub) {
				stub.onRestart(activity);
			}
		});
	}

	public static void onDestroy(final Activity activity) {
		activity.runOnUiThread(new ActivityStubTask(SdkProxy.getInstance(), activity) {

			@Override
			protected void call(IActivityStub stub) {
				stub.onDestroy(activity);
			}
		});
	}
}
