/*
 * Acts as the entry point that game code calls. A singleton created with the app id and key stores
 * them, fills the shared DeviceInfo record with identifiers and device details, and schedules a
 * broadcast to DalbebexReceiver. Login, pay, logout and the lifecycle hooks read the "WeiUUSDK"
 * preferences, where a non-empty userId means a saved account, and pass DeviceInfo and the shared
 * handler to ApiClient or the dialogs. The floating window is shown only for a stored userId other
 * than 264881. The Context-taking getDalbebexApi must run first, since most methods dereference
 * mContext.
 */
package com.dalbebex.sdk.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.dalbebex.sdk.client.ApiClient;
import com.dalbebex.sdk.view.FloatingLayout;
import com.dalbebex.sdk.view.LoadingDialog;
import com.dalbebex.sdk.view.LoginDialog;
import com.dalbebex.sdk.view.PayDialog;
import com.dalbebex.sdk.listener.FloatListener;
import com.dalbebex.sdk.interfaces.InitCallBack;
import com.dalbebex.sdk.interfaces.LoginCallBack;
import com.dalbebex.sdk.interfaces.PayCallBack;
import com.dalbebex.sdk.receiver.DalbebexReceiver;
import com.dalbebex.sdk.util.ConfigReader;
import com.dalbebex.sdk.util.DeviceInfo;
import com.dalbebex.sdk.util.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class DalbebexApi {

	/**
	 * 全局上下文，用于弹出登陆窗口
	 */
	static Context mContext;
	/**
	 * 合作伙伴编号
	 */
	public static String mPartnerId;
	/**
	 * 游戏编号
	 */
	public static String mGameId;
	/**
	 * 用于SDK授权所需的AppId及AppKey
	 */
	private static String appId;
	private static String appKey;
	/**
	 * 浮动窗口
	 */
	public static FloatingLayout mFloatLinearLayout;
	/**
	 * 登录回调处理
	 */
	LoginCallBack mLoginCallBack;
	/**
	 * 初始化回调处理
	 */
	InitCallBack initCallBack;
	/**
	 * 充值回调处理
	 */
	private PayCallBack mPayCallBack;

	/**
	 * 本地存储
	 */
	SharedPreferences sp;

	boolean isCancel = false;

	private static DalbebexApi instance;
	
	/**
	 * Returns the existing singleton, or null if the three-argument overload has not run yet; it
	 * never creates one.
	 */
	public static DalbebexApi getDalbebexApi() {
		if(instance != null)
			return instance;
		
		return null;
	}

	/**
	 * Replaces the static context on every call, but appId, appKey and setData are applied only on
	 * the first call, so later calls with different keys keep the first keys.
	 */
	public static DalbebexApi getDalbebexApi(Context context, String appId,
			String appKey) {
		
		mContext = context;

		if (instance == null) {
			DalbebexApi.appId = appId;
			DalbebexApi.appKey = appKey;
			instance = new DalbebexApi();
			setData();
		}
		
		return instance;
	}
	
	/**
	 * 初始化回调
	 */
	public void setInitCallBack(InitCallBack callBack) {

		initCallBack = callBack;
	}

	private DalbebexApi() {
	}

	/**
	 * 回调函数转换处理
	 */
	Handler mHandler = new DalbebexHandler(this);

	/**
	 * 登录，有保存的账号时自动登录，否则弹出登录框
	 */
	public void login() {
		// A non-empty saved userId selects auto-login. The mode comes from the Base64-decoded
		// dalbebex6 config value: with 1, auto-login happens only when the decoded dalbebex3 value
		// is non-empty and not the text null; with 0, auto-login always happens; any other value
		// opens the login dialog.
		sp = mContext.getSharedPreferences("WeiUUSDK", Context.MODE_PRIVATE);
		if(!"".equals(sp.getString("userId", "")))
		{
			// The loading dialog is shown before the request, and the result is handed to mHandler
			// with the "0" argument on both auto-login paths.
			LoadingDialog.show(mContext, "正在登录，请稍后...",
					false, true, false);
			ApiClient cli = ApiClient.getInstance();
			
			String expiredToken = new String(Base64.decode(ConfigReader.getValue(mContext, "dalbebex3").getBytes(), Base64.NO_PADDING));
			String loginType = new String(Base64.decode(ConfigReader.getValue(mContext, "dalbebex6").getBytes(), Base64.NO_PADDING));
			
			if(loginType.equals("1"))
			{
				if(!TextUtils.isEmpty(expiredToken) && (!expiredToken.equals("null")) && (expiredToken != null)){
					String password = sp.getString("pwd", null);
					// A missing or empty saved password falls back to the decoded dalbebex2 config
					// value, so auto-login still sends a password.
					if(TextUtils.isEmpty(password)){
						password = new String(Base64.decode(ConfigReader.getValue(mContext, "dalbebex2").getBytes(), Base64.NO_PADDING));
					}
					cli.login(mContext, sp.getString("username", ""), password, DeviceInfo.getDeviceInfo(),
							mHandler, "0");
				} else{
					new LoginDialog(mContext, DeviceInfo.getDeviceInfo(), mLoginCallBack, isCancel);
				}
			} else if(loginType.equals("0")){
				String password = sp.getString("pwd", null);
				if(TextUtils.isEmpty(password)){
					password = new String(Base64.decode(ConfigReader.getValue(mContext, "dalbebex2").getBytes(), Base64.NO_PADDING));
				}
				cli.login(mContext, sp.getString("username", ""), password, DeviceInfo.getDeviceInfo(),
						mHandler, "0");
			} else{
				new LoginDialog(mContext, DeviceInfo.getDeviceInfo(), mLoginCallBack, isCancel);
			}
		}
		else
		{
			// With no saved account, the dialog receives the login callback and the isCancel flag
			// set by setCancelEnable.
			new LoginDialog(mContext, DeviceInfo.getDeviceInfo(), mLoginCallBack, isCancel);
		}		
	}

	/**
	 * 已登录（且不是占位用户）时显示浮动窗口，否则隐藏
	 */
	public static void showFloatingFrame() {
		SharedPreferences sp = mContext.getSharedPreferences("WeiUUSDK", Context.MODE_PRIVATE);
		if (!"".equals(sp.getString("userId", ""))
				&& !sp.getString("userId", "").equals("264881")) {
			// Any existing window is hidden and dismissed before a new one is created, so repeated
			// calls leave only one window referenced.
			if (mFloatLinearLayout != null) {
				mFloatLinearLayout.setVisibility(View.GONE);
				mFloatLinearLayout.dismiss();
			}
			mFloatLinearLayout = FloatingLayout.create(mContext,
					new FloatListener(mContext));

			mFloatLinearLayout.setVisibility(View.VISIBLE);
		} else {
			hideFloatingFrame();
		}
	}

	/**
	 * 隐藏浮动窗口
	 */
	public static void hideFloatingFrame() {
		if (mFloatLinearLayout != null) {
			mFloatLinearLayout.setVisibility(View.GONE);
			mFloatLinearLayout.dismiss();
		}
	}

	/**
	 * 退出登录，清除本地保存的账号信息并隐藏浮动窗口
	 */
	public void exit() {
		sp = mContext.getSharedPreferences("WeiUUSDK", Context.MODE_PRIVATE);
		ApiClient cli = ApiClient.getInstance();
		// The logout request uses the userId read before it is cleared below.
		cli.logout(sp.getString("userId", ""), mHandler,
				DeviceInfo.getDeviceInfo());
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userId", "");
		editor.putString("pwd", "");
		editor.putString("token", "");
		// commit writes synchronously, so a following login or showFloatingFrame already sees the
		// empty userId.
		editor.commit();
		
		hideFloatingFrame();
	}

	/**
	 * 充值方法
	 * 
	 * @param orderNumber
	 *            ，订单编号
	 * @param dealName
	 *            ，交易名称
	 * @param dealSum
	 *            ，交易总金额
	 * @param dealDesc
	 *            ，交易描述
	 * @param callBack
	 *            ，充值完成时的回调
	 */
	public void pay(final String orderNumber, final String dealName,
			final String dealSum, final String dealDesc,
			PayCallBack callBack) {
		
		sp = mContext.getSharedPreferences("WeiUUSDK", Context.MODE_PRIVATE);
		// A logged-in user opens the dialog in mode 1, and the callback is also kept in
		// mPayCallBack. Otherwise the placeholder user is stored first and the dialog opens in
		// mode 0.
		if(!"".equals(sp.getString("userId", ""))){
			this.mPayCallBack = callBack;
		
			new PayDialog(mContext, orderNumber, dealName, dealSum, DeviceInfo.getDeviceInfo(),
					dealDesc, callBack, 1);
		} else{

			// 未登录时先存入占位用户
			PrefsHelper.putString(mContext, "userId", "264881");
			PrefsHelper.putString(mContext, "username", "demo8");
		
			new PayDialog(mContext, orderNumber, dealName, dealSum, DeviceInfo.getDeviceInfo(),
					dealDesc, callBack, 0);
		}
		
	}

	public void init() {
		ApiClient cli = ApiClient.getInstance();
		cli.init(DeviceInfo.getDeviceInfo(), mContext, mHandler);
	}

	/**
	 * @param callBack
	 *            ，登录回调
	 */

	public void setLoginCallBack(LoginCallBack callBack) {

		mLoginCallBack = callBack;

	}

	private static void setData() {
		// mPartnerId and mGameId are copied into DeviceInfo at this point, so they hold whatever
		// values the statics have when the first getDalbebexApi(context, ...) call runs.
		SdkSetup.init(mContext);

		DeviceInfo.getDeviceInfo().setPartnerId(mPartnerId);
		DeviceInfo.getDeviceInfo().setGameId(mGameId);
		DeviceInfo.getDeviceInfo().setAppId(appId);
		DeviceInfo.getDeviceInfo().setAppKey(appKey);
		DeviceInfo.getDeviceInfo().setRequestId(getChangeUUID());
		DeviceInfo.getDeviceInfo().setUdid(getUUID());
		TelephonyManager TelephonyMgr = (TelephonyManager) mContext
				.getSystemService("phone");

		// Each telephony and Wi-Fi lookup sits in its own try block, so a refused permission or
		// missing service leaves only that field unset while the rest of setup continues.
		try {
			DeviceInfo.getDeviceInfo().setPhone(
					TelephonyMgr.getLine1Number());
		} catch (Exception e) {

		}

		try {
			DeviceInfo.getDeviceInfo().setImsi(
					TelephonyMgr.getSubscriberId());
		} catch (Exception e) {
		}

		try {
			DeviceInfo.getDeviceInfo().setImei(TelephonyMgr.getDeviceId());
		} catch (Exception e) {
		}

		try {
			WifiManager wifi = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = (wifi == null ? null : wifi.getConnectionInfo());
			if (info != null) {
				String mac = info.getMacAddress();
				if (mac != null)
					DeviceInfo.getDeviceInfo().setMac(mac);
			}
		} catch (Exception e) {
		}

		// 设置屏幕密度
		DeviceInfo.getDeviceInfo().setDpi(
				mContext.getResources().getDisplayMetrics().densityDpi);
		// 设置操作系统版本
		DeviceInfo.getDeviceInfo().setOsVersion(
				android.os.Build.VERSION.SDK);
		// 设置产品型号
		DeviceInfo.getDeviceInfo().setDeviceName(
				android.os.Build.MODEL);

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date date = new Date(System.currentTimeMillis());
		String dateStr = format.format(date);
		// Math.random() is in [0,1), so ran lies in 1000..9999; for example, 0.5 gives
		// (1+4.5)*1000 = 5500. Appended to the 17-character timestamp, this gives a 21-character
		// name.
		int ran = (int) ((1 + 9 * Math.random()) * 1000);
		DeviceInfo.getDeviceInfo().setRandomName(dateStr + ran);

		Intent intent = new Intent(mContext.getApplicationContext(),
				DalbebexReceiver.class);
		intent.setAction("com.dalbebex.sdk.action.receiver");

		// A missing feedUrl config value falls back to the built-in address, which is passed as
		// the url extra.
		String feedUrl = ConfigReader.getValue(mContext, "feedUrl");
		intent.putExtra("url", feedUrl != null ? feedUrl :
				"http://messages.example/feedmessageservice/sdkservice/feedMessage.json");

		PendingIntent pi = PendingIntent.getBroadcast(
				mContext.getApplicationContext(), 0, intent, 0);

		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		// A single alarm fires the broadcast 5000 ms after setup, waking the device if needed.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, pi);

		// partnerId and gameId are also persisted through PrefsHelper after DeviceInfo holds them.
		PrefsHelper.putString(mContext, "partnerId",
				DeviceInfo.getDeviceInfo().getPartnerId());
		PrefsHelper.putString(mContext, "gameId", DeviceInfo
				.getDeviceInfo().getGameId());
	}

	/**
	 * Produces a fresh random UUID on each setData call, used as the request id.
	 */
	private static String getChangeUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 得到设备UUID
	 */
	private static String getUUID() {
		final TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService("phone");
		final String androidId;
		String tmDevice = "", tmSerial = "";
		// Lookups that throw leave the empty strings in place, and the "" + prefix turns a null
		// result into the text null.
		try {
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
		} catch (Exception e) {
		}
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						mContext.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		// The Android ID hash forms the most significant 64 bits. The least significant bits come
		// from the device id hash, shifted into the upper 32 bits and combined by OR with the SIM
		// serial hash.
		UUID deviceUuid = new UUID((long) androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	public static void onResume() {
		SharedPreferences sp = mContext.getSharedPreferences("WeiUUSDK", Context.MODE_PRIVATE);
		// This check accepts any non-empty userId, including the placeholder; showFloatingFrame
		// rechecks and hides the window for it.
		if (!"".equals(sp.getString("userId", ""))) {
			DalbebexApi.showFloatingFrame();
		} else {
			DalbebexApi.hideFloatingFrame();
		}

		PrefsHelper.saveResumeTime(mContext, System.currentTimeMillis());
	}

	public static void onPause() {
		SharedPreferences sp = mContext.getSharedPreferences("WeiUUSDK", Context.MODE_PRIVATE);
		ApiClient cli = ApiClient.getInstance();
		// Sends a logout on every pause, using a new Handler rather than mHandler. Unlike exit, it
		// keeps the saved userId, so onResume still shows the window.
		cli.logout(sp.getString("userId", ""), new Handler(),
				DeviceInfo.getDeviceInfo());

		DalbebexApi.hideFloatingFrame();

		PrefsHelper.savePauseTime(mContext, System.currentTimeMillis());
	}

	public static void onStop() {
		DalbebexApi.hideFloatingFrame();
	}
	
	/**
	 * Read only when a LoginDialog is built, so set it before calling login.
	 */
	public void setCancelEnable(boolean isCancel){
		this.isCancel = isCancel;
	}
}
