/*
 * DalbebexHandler calls onFailure with the server's msg or the network-failure text.
 */
package com.dalbebex.sdk.interfaces;

/**
 * 初始化回调
 */
public interface InitCallBack {

	public void onSuccess();

	public void onFailure(String msg);
}
