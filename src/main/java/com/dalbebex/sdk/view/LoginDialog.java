/*
 * Builds a vertical login form and shows itself from the constructor, so creating it is enough to
 * put it on screen. The login button hands the typed credentials to ApiClient with a fresh
 * DalbebexHandler. The LoginCallBack is used only by the cancel button.
 */
package com.dalbebex.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalbebex.sdk.api.DalbebexApi;
import com.dalbebex.sdk.api.DalbebexHandler;
import com.dalbebex.sdk.client.ApiClient;
import com.dalbebex.sdk.interfaces.LoginCallBack;
import com.dalbebex.sdk.util.DeviceInfo;

/**
 * 登录框：用户名、密码及登录按钮；允许取消时另有取消按钮。登录结果经 DalbebexHandler 回调
 */
public class LoginDialog extends Dialog {

	public LoginDialog(final Context context, final DeviceInfo deviceInfo,
			final LoginCallBack callBack, boolean isCancel) {
		super(context);
		setTitle("登录");
		// The back key and outside taps can't close it; only its own buttons do.
		setCancelable(false);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText username = new EditText(context);
		username.setHint("用户名");
		layout.addView(username);
		final EditText password = new EditText(context);
		password.setHint("密码");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(password);
		Button login = new Button(context);
		login.setText("登录");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts, and nothing here reopens it. Both
				// fields are sent exactly as typed, even when empty.
				dismiss();
				ApiClient.getInstance().login(context, username.getText().toString(),
						password.getText().toString(), deviceInfo,
						new DalbebexHandler(DalbebexApi.getDalbebexApi()), "0");
			}
		});
		layout.addView(login);
		// isCancel only decides whether the cancel button exists; the dialog stays non-cancelable
		// either way.
		if (isCancel) {
			Button cancel = new Button(context);
			cancel.setText("取消");
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					callBack.onCancel("用户取消登录");
				}
			});
			layout.addView(cancel);
		}
		setContentView(layout);
		show();
	}
}
