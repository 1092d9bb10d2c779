/*
 * Wraps DalbebexApi for U8. initSDK reads the app id and key, creates the API, and registers init,
 * login and activity callbacks. These callbacks report outcomes to U8SDK through numbered onResult
 * codes and onLoginResult. login checks the state by ordinal, so a call made before initialization
 * runs initSDK first and retries through loginAfterInit. Every caller shares the API handle and
 * the state through the one instance that getInstance returns.
 */
package com.u8.sdk.defaultSDK;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dalbebex.sdk.api.DalbebexApi;
import com.dalbebex.sdk.bean.User;
import com.dalbebex.sdk.interfaces.InitCallBack;
import com.dalbebex.sdk.interfaces.LoginCallBack;
import com.dalbebex.sdk.interfaces.PayCallBack;
import com.u8.sdk.ActivityCallbackAdapter;
import com.u8.sdk.PayParams;
import com.u8.sdk.SDKParams;
import com.u8.sdk.SDKTools;
import com.u8.sdk.U8SDK;
import com.u8.sdk.utils.LogUtils;
import com.u8.sdk.utils.U8HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges U8 to the DalbebexApi as a lazy singleton. The state field decides whether login() has
 * to initialize first.
 */
public class WeiUUSDK {
	
	/**
	 * Declaration order matters because login compares ordinals. StateDefault and StateIniting
	 * count as not initialized, while StateInited, StateLogin and StateLogined all let login
	 * proceed.
	 */
	enum SDKState{
		StateDefault,
		StateIniting,	// Init中的过程
		StateInited,
		StateLogin,
		StateLogined
	};
	
	/**
	 * login sets this when it has to initialize first, and initSDK clears it just before calling
	 * login again, so the retry happens once.
	 */
	private boolean loginAfterInit =  false;
	
	private static WeiUUSDK instance = null;
	private SDKState state = SDKState.StateDefault;
	
	private DalbebexApi kingforceApi;
	
	private String AppId;
	private String AppKey;

	
	/**
	 * The instance is created lazily without synchronization, and later calls return that same
	 * object.
	 */
	public static WeiUUSDK getInstance(){
		if (instance == null) {
			instance = new WeiUUSDK();
		}
		return instance;
	}
	
	public void initSDK(SDKParams params){
		parseSDKParams(params);
		initSDK();
	}
	
	/**
	 * 初始化SDK
	 */
	private void initSDK(){
		state = SDKState.StateIniting;
		
		Log.d("U8SDK", "kingforce初始化1");
		kingforceApi = DalbebexApi.getDalbebexApi(U8SDK.getInstance().getContext(), AppId, AppKey);
		Log.d("U8SDK", "kingforce初始化2");
		kingforceApi.init();
		Log.d("U8SDK", "kingforce初始化3");
		kingforceApi.setInitCallBack(new InitCallBack() {
			
			@Override
			public void onSuccess() {
				Log.d("U8SDK", "kingforce初始化成功");
				U8SDK.getInstance().onResult(1, "init success");
			}
			
			@Override
			public void onFailure(String msg) {
				Log.e("U8SDK", "kingforce初始化失败,msg:"+msg);
				U8SDK.getInstance().onResult(2, "init fail.message:"+msg);
			}
		});
		
		//登录回调
		kingforceApi.setLoginCallBack(new LoginCallBack() {
			
			@Override
			public void onSuccess(User user) {	
				// Success moves the state to StateLogined, and failure and cancel below move it
				// back to StateInited.
				state = SDKState.StateLogined;
				String uid = user.getUid();
				String username = user.getUsername();
				String sign = user.getSign();
				// uid, userName and sign are packed into one JSON string for onLoginResult. If a
				// put fails, the exception is printed and the keys already added are still sent.
				JSONObject paramJS = new JSONObject();
				try {
					
					paramJS.put("uid", uid);
					paramJS.put("userName", username);
					paramJS.put("sign", sign);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
                LogUtils.d("U8SDK", "KingForces登录成功uid:" + uid);
				U8SDK.getInstance().onLoginResult(paramJS.toString());
				U8SDK.getInstance().onResult(4, "SDK登录成功");
			
			}
			
			@Override
			public void onFailure(String msg) {
				state = SDKState.StateInited;
                LogUtils.d("U8SDK", "kingforces登录失败，msg:" + msg);
				U8SDK.getInstance().onResult(5, "login fail");
			}

			@Override
			public void onCancel(String msg) {
				state = SDKState.StateInited;
				LogUtils.d("U8SDK", "kingforces登录取消，msg:" + msg);
				U8SDK.getInstance().onResult(5, "login cancel.message:" + msg);
			}
		});
		
		
    	// Forwards pause, resume and stop to kingforceApi after the adapter's own handling.
    	U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
			}

			@Override
			public void onDestroy() {
				super.onDestroy();
			}

			@Override
			public void onPause() {
				super.onPause();
				kingforceApi.onPause();
			}

			@Override
			public void onResume() {
				super.onResume();
				kingforceApi.onResume();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onStop() {
				super.onStop();
				kingforceApi.onStop();
			}
			
		});
	
		// This state is set as soon as the calls above return. It does not wait for the init
		// callback, which reports separately with code 1 or 2.
		state = SDKState.StateInited;
		if(loginAfterInit){
			loginAfterInit = false;
			login();
		}
	}
	
	private void parseSDKParams(SDKParams params){
		AppId = params.getString("KingForces_AppId");
		AppKey = params.getString("KingForces_AppKey");
		
		Log.d("U8SDK", "params:"+params.toString());
	}
	
	/**
	 * 登录账号
	 */
	public void login(){

		// On a fresh instance the state is StateDefault, ordinal 0, which is below StateInited's
		// 2. initSDK then runs and, because loginAfterInit is set, calls login again with the
		// state now StateInited.
		if(state.ordinal() < SDKState.StateInited.ordinal()){
			loginAfterInit = true;
			initSDK();
			return;
		}
		
		// With no network, U8 receives code 0 and the state is left unchanged.
		if(!SDKTools.isNetworkAvailable(U8SDK.getInstance().getContext())){
			U8SDK.getInstance().onResult(0, "the network now is anavailable");
			return;
		}
		
		try {
			//弹出登录
			state = SDKState.StateLogin;

			// An exception thrown here is reported as code 5, the same code the login callback
			// uses for failure and cancel.
			kingforceApi.login();
            LogUtils.d("U8SDK", "login");
		} catch (Exception e) {
			e.printStackTrace();
            LogUtils.e("U8SDK", "login exception,msg:" + e.getMessage());
			U8SDK.getInstance().onResult(5, "login fail.exception:"+e.getMessage());
		}
	}
	
	/**
	 * Needs initSDK() to have run, because kingforceApi is only assigned there. The logout is
	 * reported to U8 without waiting for the server.
	 */
	public void logout(){
		//直接回调登出成功
        LogUtils.d("U8SDK", "logout");
		kingforceApi.exit();
		U8SDK.getInstance().onLogout();
	}
	
	public void pay(PayParams data){
		String orderID = data.getOrderID();
		// The amount is buyNum times price turned into a string by concatenation, so its format
		// follows the numeric type of that product.
		String chargeMoney = data.getBuyNum()*data.getPrice()+"";
		// A null name defaults to "装备".
		String subject = data.getProductName()==null?"装备":data.getProductName();

        LogUtils.d("U8SDK", "productId:" + data.getProductId() + ",OrderID:" + data.getOrderID() + ",ServerId:" + data.getServerId() +
				",ChargeMoney:" + data.getBuyNum() * data.getPrice() + ",ExtraInfo:" + data.getOrderID() + ",productName:" + data.getProductName() );
		
		// Success reports code 10, while failure and cancel both report 11 and differ only in the
		// message.
		kingforceApi.pay(orderID, subject, chargeMoney, data.getProductDesc(), new PayCallBack() {
			
			@Override
			public void onSuccess() {
				LogUtils.d("U8SDK", "pay success");
				//支付成功
				U8SDK.getInstance().onResult(10, "pay success");
			}
			
			@Override
			public void onFailure(String msg) {
				LogUtils.e("U8SDK", "pay fail");
				U8SDK.getInstance().onResult(11, "pay fail");
			}

			@Override
			public void onCancel() {
				LogUtils.e("U8SDK", "pay cancel");
				U8SDK.getInstance().onResult(11, "pay cancel");
			}
		});
	}
	
	public void switchLogin(){
        LogUtils.d("U8SDK", "switch");
		// Order matters here: logout ends the session through exit and notifies U8 before login
		// starts a new one.
		logout();
		login();
	}

	PayParams payParams;
    /**
     * Posts the order id and current channel id in the background. On the main thread it parses
     * the reply and calls pay with the stored params only when its state field is 1.
     */
    class PayControlTask extends AsyncTask<PayParams, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(PayParams... args) {
            LogUtils.d( "ready to start request");
			// The params are kept in the outer field so that onPostExecute, which receives only
			// the response text, can reach them.
			payParams = args[0];

            Map<String, String> params = new HashMap<String, String>();
            params.put("orderID", payParams.getOrderID());
            params.put("channelID", "" + U8SDK.getInstance().getCurrChannel());

            return U8HttpUtils.httpPost("https://sdk.example/pay/payChannelType", params );
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                LogUtils.d("result:"+result);

                JSONObject dataJson = new JSONObject(result);

                int state = dataJson.getInt("state");
                // getJSONObject throws when data is missing or not an object, which jumps to the
                // catch and skips pay even when state is 1.
                dataJson.getJSONObject("data");
				if(state == 1){
                    pay(payParams);
                }else{
                    LogUtils.e("请求失败，ruturn");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
}
