/*
 * DalbebexHandler calls onSuccess with a User built from the login reply, or calls onFailure.
 */
package com.dalbebex.sdk.interfaces;

import com.dalbebex.sdk.bean.User;

/**
 * 登录回调
 */
public interface LoginCallBack {

	public void onSuccess(User user);

	public void onFailure(String msg);

	public void onCancel(String msg);
}
