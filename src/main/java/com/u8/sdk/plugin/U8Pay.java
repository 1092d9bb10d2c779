/*
 * Forwards payments to a plugin loaded from the PluginFactory. pay starts an OrderTask that
 * fetches a U8 order off the main thread. onGotOrder then writes the order id and extension into
 * the params and calls the plugin's pay on the main thread. init must run first, because pay and
 * isSupport do nothing while no plugin is loaded.
 */
package com.u8.sdk.plugin;

import android.os.AsyncTask;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;
import com.u8.sdk.PluginFactory;
import com.u8.sdk.U8Order;
import com.u8.sdk.U8SDK;
import com.u8.sdk.utils.LogUtils;
import com.u8.sdk.utils.U8OrderUtils;

public class U8Pay{
	
	private static U8Pay instance = null;
	private IPay payPlugin;

	private IPay dalbebexPay;
	private U8Pay() {
		
	}
	
	public static U8Pay getInstance(){
		if (null == instance) {
			instance = new U8Pay();
		}
		return instance;
	}
	
	public void init(){
        // 准备支付功能
        payPlugin = (IPay) PluginFactory.getInstance().initPlugin(2);

		if(payPlugin == null) {
			// Plugin type 8 is tried only when type 2 yields null.
			payPlugin = (IPay) PluginFactory.getInstance().initPlugin(8);
		}


	}
	
	public boolean isSupport(String methodName){
		if(payPlugin == null) return false;
		return payPlugin.isSupportMethod(methodName);
	}


	public void onGotOrder(final PayParams payParams, final U8Order order){
        LogUtils.d("U8Pay_onGotOrder_Get Order Success");
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				U8Order tmp = order;
				if(tmp == null){
					// 当获取订单号失败的时候，提供给测试使用的虚拟订单号
                    LogUtils.e("U8Pay_onGotOrder_获取订单号失败，随机生成测试订单号");
					// Without an order, the current time in milliseconds becomes the order id with
					// an empty extension, so the payment still proceeds.
					tmp = new U8Order(System.currentTimeMillis()+"","");
				}
				if(tmp != null){
                    LogUtils.d("U8Pay_onGotOrder_订单号:" + tmp.getOrder());
					payParams.setOrderID(tmp.getOrder());
					payParams.setExtension(tmp.getExtension());
				}
				payPlugin.pay(payParams);
			}
		});
	}
	
	public void pay(PayParams data){

		if(payPlugin != null && data != null){
			 new OrderTask().execute(data);
		}
	}
	
	class OrderTask extends AsyncTask<PayParams, Void, U8Order> {
		private PayParams payParams;
		@Override
		protected void onPreExecute() {
            LogUtils.d("U8Pay_OrderTask_onPreExecute_正在获取订单号，请稍后...");
		}

		@Override
		protected U8Order doInBackground(PayParams... args) {
			// The params are stored in a field because onPostExecute receives only the order.
			payParams = args[0];
            LogUtils.d("U8Pay_OrderTask_doInBackground_args:" + args[0].toString());
			return U8OrderUtils.getOrder(payParams);
		}

		@Override
		protected void onPostExecute(U8Order order) {
			onGotOrder(payParams, order);
		}
	}

}
