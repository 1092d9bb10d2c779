/*
 * Connects U8SDK to the SFOnlineHelper channel SDK. It initialises the channel SDK, registers its
 * login listener and forwards activity lifecycle events to it, then handles login, payment, role
 * data and exit. Login runs through the channel's login, then a background HTTP check against
 * loginCheckUrl; only a passing check hands the user's fields to U8SDK as JSON. Payment first
 * posts the order to payUrl and starts the channel payment only if the server answers state 1. The
 * state field orders the calls: a login before init completes runs initSDK first and replays the
 * login through loginAfterInit.
 */
package com.u8.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.belsanex.cn.ganga.helper.SFOnlineExitListener;
import com.belsanex.cn.ganga.helper.SFOnlineHelper;
import com.belsanex.cn.ganga.helper.SFOnlineLoginListener;
import com.belsanex.cn.ganga.helper.SFOnlinePayResultListener;
import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.u8.sdk.utils.LogUtils;
import com.u8.sdk.utils.U8HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges the U8 SDK to the SFOnlineHelper channel SDK. It is held as a lazily created singleton,
 * so state and URLs are shared by every caller.
 */
public class YiJieSDK {
	/**
	 * Default login-check endpoint; parseSDKParams replaces it only when YiJie_LoginCheckUrl is
	 * present.
	 */
	public static final String CP_LOGIN_CHECK_URL = "https://sync.1sdk.cn/login/check.html";

	/**
	 * Static, so it is shared by all callers; each successful channel login overwrites it before
	 * the server check runs.
	 */
	private static String mChannelUserID = "123456";

	/**
	 * Static and set by parseSDKParams from DalbeBex_PayUrl; PayControlTask reads it on its
	 * background thread.
	 */
	private static String payUrl;
	/**
	 * Set in initSDK; while it is still null, LoginCheck shows a toast and sends no result to
	 * U8SDK.
	 */
	static LoginHelper helper = null;
	private String notifyUrl;
	private String createTimeUrl;
	private String loginCheckUrl = CP_LOGIN_CHECK_URL;

	/**
	 * login compares ordinals, so the declaration order is part of the logic: only StateInited and
	 * later count as initialised.
	 */
	enum SDKState {
		StateDefault, StateIniting, StateInited, StateLogin, StateLogined
	};

	/**
	 * Posts orderID and channelID to payUrl off the main thread, then parses the reply on the main
	 * thread and starts the channel payment when allowed.
	 */
	class PayControlTask extends AsyncTask<PayParams, Void, String> {

		/**
		 * Kept from doInBackground so onPostExecute starts this task's own order.
		 */
		private PayParams payParams;

		@Override
		protected void onPostExecute(String result) {
			// A null or malformed reply, or a missing "data" or "change" field, lands in the
			// catch, which reports a pay failure to U8SDK.
			try {
				JSONObject jo = new JSONObject(result);
				// A reply such as {"state":1,"data":{"change":"x"}} stores "x" in mIsChange and
				// starts the payment.
				int state = jo.getInt("state");
				JSONObject jData = jo.getJSONObject("data");
				mIsChange = jData.getString("change");
				LogUtils.e("U8SDK", "state:" + state + ",mIsChange:" + mIsChange);
				// Any other state ends the flow here without reporting a result to U8SDK.
				if (state == 1) {
					startPay(payParams);
				}
			} catch (Exception e) {
				e.printStackTrace();
				U8SDK.getInstance().onResult(11, "pay fail." + "exception:" + e.getMessage());
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(PayParams... params) {
			LogUtils.e("U8SDK", "ready to start request");
			// Only the first argument is used; pay always passes exactly one.
			payParams = params[0];
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("orderID", payParams.getOrderID());
			paramsMap.put("channelID", U8SDK.getInstance().getCurrChannel() + "");
			String result = U8HttpUtils.httpPost(payUrl, paramsMap);
			return result;
		}
	}

	private SDKState state = SDKState.StateDefault;

	private static YiJieSDK instance = null;
	private boolean loginAfterInit = false;

	public static YiJieSDK getInstance() {
		if (instance == null) {
			instance = new YiJieSDK();
		}
		return instance;
	}

	/**
	 * State becomes StateInited only after every registration succeeds. If an exception is thrown,
	 * state stays at StateIniting, which is below StateInited, so the next login() call runs init
	 * again.
	 */
	private void initSDK() {
		state = SDKState.StateIniting;
		try {
			// 初始化SDK
			SFOnlineHelper.onCreate(U8SDK.getInstance().getContext());
			SFOnlineHelper.setLoginListener(U8SDK.getInstance().getContext(), new SFOnlineLoginListener() {

				@Override
				public void onLoginSuccess(SFOnlineUser sfUser, Object obj) {
					// 必须实现
					mChannelUserID = sfUser.getChannelUserId();
					// The channel user id is saved before verification, so it is kept even when
					// the server check later fails.
					LoginCheck(sfUser);
				}

				@Override
				public void onLoginFailed(String desc, Object object) {
					// Falling back to StateInited lets the next login() go straight to the channel
					// login without running init again.
					YiJieSDK.this.state = SDKState.StateInited;
					U8SDK.getInstance().onResult(5, "login fail");
				}

				@Override
				public void onLogout(Object obj) {
					LogUtils.d("U8SDK", "switch success");
					U8SDK.getInstance().onLogout();
				}
			});

			helper = LoginHelper.instance();

			// The activity result and new-intent events go through SFOnlineHelper.extend with
			// positional keys param1 to param3; the other lifecycle events have direct calls.
			U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					super.onActivityResult(requestCode, resultCode, data);
					HashMap<String, Object> m = new HashMap<String, Object>();
					m.put("param1", requestCode);
					m.put("param2", resultCode);
					m.put("param3", data);
					// 生命周期回调 需在对应的生命周期中调用以下代码
					SFOnlineHelper.extend(U8SDK.getInstance().getContext(), "onActivityResult", m);
				}

				@Override
				public void onDestroy() {
					super.onDestroy();
					// 生命周期回调 需在对应的生命周期中调用以下代码
					SFOnlineHelper.onDestroy(U8SDK.getInstance().getContext());
				}

				@Override
				public void onNewIntent(Intent intent) {
					super.onNewIntent(intent);
					// 生命周期回调 需在对应的生命周期中调用以下代码
					HashMap<String, Object> m = new HashMap<String, Object>();
					m.put("param1", intent);
					SFOnlineHelper.extend(U8SDK.getInstance().getContext(), "onNewIntent", m);
				}

				@Override
				public void onPause() {
					super.onPause();
					// 生命周期回调 需在对应的生命周期中调用以下代码
					SFOnlineHelper.onPause(U8SDK.getInstance().getContext());
				}

				@Override
				public void onRestart() {
					super.onRestart();
					// 生命周期回调 需在对应的生命周期中调用以下代码
					SFOnlineHelper.onRestart(U8SDK.getInstance().getContext());
				}

				@Override
				public void onResume() {
					super.onResume();
					// 生命周期回调 需在对应的生命周期中调用以下代码
					SFOnlineHelper.onResume(U8SDK.getInstance().getContext());
				}

				@Override
				public void onStop() {
					super.onStop();
					// 生命周期回调 需在对应的生命周期中调用以下代码
					SFOnlineHelper.onStop(U8SDK.getInstance().getContext());
				}

			});
			// 至此初始化调用完毕
			state = SDKState.StateInited;
			// The flag is cleared first so that a later initSDK call does not replay a login that
			// was already made.
			if (loginAfterInit) {
				loginAfterInit = false;
				login();
			}
		} catch (Exception e) {
			e.printStackTrace();
			U8SDK.getInstance().onResult(2, "init fail." + "exception:" + e.getMessage());
		}
	}

	/**
	 * The notify and create-time URLs are overwritten even when their keys are absent, but the
	 * login-check URL keeps its default unless a value is given.
	 */
	private void parseSDKParams(SDKParams params) {
		this.notifyUrl = params.getString("YiJie_NotifyUrl");
		this.createTimeUrl = params.getString("YiJie_CreateTimeUrl");
		if (params.getString("YiJie_LoginCheckUrl") != null) {
			this.loginCheckUrl = params.getString("YiJie_LoginCheckUrl");
		}

		payUrl = params.getString("DalbeBex_PayUrl");
	}

	public void initSDK(SDKParams params) {
		parseSDKParams(params);
		initSDK();
	}

	/**
	 * A call made before init sets loginAfterInit and runs initSDK, which calls login() again once
	 * state is StateInited. After init, a missing network is reported instead of opening the
	 * channel login.
	 */
	public void login() {
		if (this.state.ordinal() < SDKState.StateInited.ordinal()) {
			loginAfterInit = true;
			initSDK();
		} else if (!SDKTools.isNetworkAvailable(U8SDK.getInstance().getContext())) {

			U8SDK.getInstance().onResult(0, "the network now is anavailable");
		} else {
			try {
				this.state = SDKState.StateLogin;
				// 调用登陆
				SFOnlineHelper.login(U8SDK.getInstance().getContext(), "Login");
			} catch (Exception e) {
				e.printStackTrace();
				U8SDK.getInstance().onResult(5, "login fail." + "exception:" + e.getMessage());
			}
		}
	}

	/**
	 * Runs on the LoginCheck thread, so the U8SDK callbacks below arrive off the main thread. The
	 * state becomes StateLogined only after both callbacks return without an exception.
	 */
	protected void loginU8Server(SFOnlineUser loginResult) {
		String id = loginResult.getId() + "";
		String appId = loginResult.getProductCode();
		String channelId = loginResult.getChannelId();
		String userId = loginResult.getChannelUserId();
		String token = loginResult.getToken();
		String userName = loginResult.getUserName();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("appId", appId);
			jsonObject.put("channelId", channelId);
			jsonObject.put("userId", userId);
			jsonObject.put("token", token);
			jsonObject.put("userName", userName);
			LogUtils.e("U8SDK", "json: id:" + id + ",appId:" + appId + ",channelId:" + channelId + ",userId:" + userId);
			U8SDK.getInstance().onLoginResult(jsonObject.toString());
			U8SDK.getInstance().onResult(4, "SDK登录成功");
			state = SDKState.StateLogined;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * app and sdk are appended as they are, while uin and sess are URL-encoded, so a uin of "a b"
	 * becomes "a+b". A null uin or token makes URLEncoder throw, and LoginCheck reports that as a
	 * login failure.
	 */
	private String createLoginURL(SFOnlineUser loginResult) throws UnsupportedEncodingException {
		String app = loginResult.getProductCode();
		String sdk = loginResult.getChannelId();
		String uin = loginResult.getChannelUserId();
		String sess = loginResult.getToken();

		String loginURL = "?app=" + app + "&sdk=" + sdk + "&uin=" + URLEncoder.encode(uin, "utf-8") + "&sess="
				+ URLEncoder.encode(sess, "utf-8");
		return loginURL;
	}

	/**
	 * The HTTP check runs on a new thread because it blocks; its results are reported from that
	 * thread.
	 */
	protected void LoginCheck(final SFOnlineUser loginResult) {
		if (helper == null) {
			Toast.makeText(U8SDK.getInstance().getContext(), "Error, helper为null", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(new Runnable() {
				String result = "";

				@Override
				public void run() {
					try {
						String url = loginCheckUrl + createLoginURL(loginResult);
						if (url != null) {
							LogUtils.e("U8SDK", loginCheckUrl);
							result = LoginHelper.executeHttpGet(url);
							LogUtils.e("U8SDK", "LoginCheck result:" + result);
							// Only a reply of exactly "0" (case-insensitive) counts as a valid
							// login. Anything else, including null, is treated as not logged in
							// and reported as a login failure.
							if (result != null && result.equalsIgnoreCase("0")) {
								if (helper != null) {
									helper.setLogin(true);
								}
								LogUtils.d("U8SDK", "已验证成功登录");
								loginU8Server(loginResult);
							} else {
								if (helper != null) {
									helper.setLogin(false);
								}
								LogUtils.d("U8SDK", "未登录");
								U8SDK.getInstance().onResult(5, "login fail");
							}
						}
					} catch (Exception e) {
						Log.e("U8SDK", "LoginCheck ERROR:" + e.toString());
						U8SDK.getInstance().onResult(5, "login fail." + "exception:" + e.getMessage());
					}
				}
			}).start();
		}
	}

	private String mIsChange;

	/**
	 * Returns at once; the outcome reaches U8SDK later through onResult from the task or from the
	 * payment listener.
	 */
	public void pay(PayParams payParm) {

		new PayControlTask().execute(payParm);
	}

	private void startPay(PayParams payParm) {
		// 初始化支付数据，包括商品名称，价格，购买数量和透传参数
		String productName = payParm.getProductName();// 商品名称
		// The price is multiplied by 100 to give the amount in fen, so a price of 6 sends 600.
		int money = payParm.getPrice() * 100;// 分为单位
		int buynum = payParm.getBuyNum();// 购买数量
		// The order id is sent as the pass-through parameter.
		String customInfo = payParm.getOrderID();// 透传参数
		Log.d("U8SDK", "body:" + productName + "," + "price:" + money + "," + "buyNum:" + buynum + "," + "orderID:"
				+ customInfo);

		// 调用SDK支付
		Log.d("U8SDK", "准备调用支付方法");
		// notifyUrl comes from YiJie_NotifyUrl and is passed to the channel along with the order
		// id as the pass-through value.
		SFOnlineHelper.pay(U8SDK.getInstance().getContext(), money, productName, buynum, customInfo, notifyUrl,
				new SFOnlinePayResultListener() {
					// 支付成功时回调

					@Override
					public void onSuccess(String message) {
						U8SDK.getInstance().onResult(10, "pay success:" + message);
					}

					@Override
					public void onOderNo(String oderNo) {

					}

					@Override
					public void onFailed(String message) {
						U8SDK.getInstance().onResult(11, "pay fail:" + message);
					}
				});
	}

	/**
	 * Type 5 is ignored and type 3 sends role data to the channel. Every other type goes through
	 * CreateTimeTask, configured with createTimeUrl.
	 */
	public void submitGameDatas(UserExtraData extraData) {
		LogUtils.d("U8SDK", "进入节点:" + extraData.getDataType());

		if (extraData.getDataType() == 5) {

		} else if (extraData.getDataType() == 3) {
			// 角色名为空时，以默认笑称替换
			if ("".equals(extraData.getRoleName()) | extraData.getRoleName() == null) {
				// Both an empty name and a null name are replaced by the fixed default before the
				// role data is sent.
				extraData.setRoleName("抠脚大汉");
			}
			SFOnlineHelper.setRoleData(U8SDK.getInstance().getContext(), extraData.getRoleID(), extraData.getRoleName(),
					extraData.getRoleLevel(), extraData.getServerID() + "", extraData.getServerName());
		} else {
			TimeQuestParams timeParams = new TimeQuestParams();
			timeParams.setGetCreTimeFirst(true);
			timeParams.setCreateTimeUrl(this.createTimeUrl);
			new CreateTimeTask(timeParams).execute(extraData);
		}
	}

	/**
	 * The logout listener registered in initSDK forwards the channel's logout to U8SDK.onLogout.
	 */
	public void switchLogin() {
		SFOnlineHelper.logout(U8SDK.getInstance().getContext(), "LoginOut");
	}

	public void exit() {
		SFOnlineHelper.exit(U8SDK.getInstance().getContext(), new SFOnlineExitListener() {

			@Override
			public void onNoExiterProvide() {

				// The channel offers no exit UI, so a local dialog asks for confirmation. The
				// positive button only closes it, while the neutral button reports the user exit.
				AlertDialog.Builder builder = new AlertDialog.Builder(U8SDK.getInstance().getContext());
				builder.setTitle("退出确认");
				builder.setMessage("欧巴，现在还早，要不要再玩一会？");
				builder.setCancelable(true);
				builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						U8SDK.getInstance().onResult(30, "user exit");
					}
				});
				builder.show();
			}

			@Override
			public void onSDKExit(boolean exit) {
				// An exit value of false sends nothing, so the game keeps running.
				if (exit) {
					U8SDK.getInstance().onResult(30, "user exit");
				}
			}
		});
	}
}
