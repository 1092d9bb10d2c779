/*
 * Shows order details with pay and cancel buttons, built and shown from the constructor. Both
 * buttons close the dialog before calling back, so each click gives exactly one callback. Pay
 * reports onFailure with 未支付, and cancel reports onCancel.
 */
package com.dalbebex.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbebex.sdk.interfaces.PayCallBack;
import com.dalbebex.sdk.util.DeviceInfo;

/**
 * 充值框：订单、金额、说明，支付及取消按钮；flag 为 1 时（已登录）另显示账号。
 * 计费服务是替身（没有真实的计费）：支付一律答未支付，回调 onFailure。
 */
public class PayDialog extends Dialog {

	public PayDialog(Context context, String orderNumber, String dealName, String dealSum,
			DeviceInfo deviceInfo, String dealDesc, final PayCallBack callBack, int flag) {
		super(context);
		setTitle(dealName);
		setCancelable(false);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Any flag value other than 1 hides the account row. A missing username shows as an empty
		// value after 账号：.
		if (flag == 1) {
			addText(layout, "账号：" + context.getSharedPreferences("WeiUUSDK", Context.MODE_PRIVATE)
					.getString("username", ""));
		}
		addText(layout, "订单号：" + orderNumber);
		// dealSum is shown exactly as given; for example, 6 becomes 金额：6元.
		addText(layout, "金额：" + dealSum + "元");
		addText(layout, "说明：" + dealDesc);
		Button pay = new Button(context);
		pay.setText("支付");
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				callBack.onFailure("未支付");
			}
		});
		layout.addView(pay);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				callBack.onCancel();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
		show();
	}

	/**
	 * Uses getContext, which is valid once super(context) has run.
	 */
	private void addText(LinearLayout layout, String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		layout.addView(view);
	}
}
