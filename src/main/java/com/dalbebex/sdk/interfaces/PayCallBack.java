/*
 * Reports a pay result: success, failure with a message, or cancel with none.
 */
package com.dalbebex.sdk.interfaces;

/**
 * 充值回调
 */
public interface PayCallBack {

	public void onSuccess();

	public void onFailure(String msg);

	public void onCancel();
}
