/*
 * Keeps one user plugin, built by PluginFactory, and forwards login, account switch, logout, role
 * data and exit to it. Before init has loaded a plugin, and for any method name the plugin reports
 * as unsupported, each forwarding call does nothing.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IUser;
import com.u8.sdk.PluginFactory;
import com.u8.sdk.UserExtraData;

public class U8User {

	private static U8User instance = null;
	/**
	 * Null until init runs, and it stays null if the factory builds nothing; isSupport checks it
	 * before every forwarded call.
	 */
	private IUser userPlugin;

	private U8User() {

	}

	public static U8User getInstance() {
		if (null == instance) {
			instance = new U8User();
		}
		return instance;
	}

	/**
	 * Loads plugin type 1; building it sets up the channel SDK with U8's params.
	 */
	public void init() {
		// 准备登录功能
		userPlugin = (IUser) PluginFactory.getInstance().initPlugin(1);
	}

	/**
	 * Returns false when no user plugin was loaded.
	 */
	private boolean isSupport(String methodName) {
		if (userPlugin == null)
			return false;
		return userPlugin.isSupportMethod(methodName);
	}

	public void login() {
		if (isSupport("login")) {
			userPlugin.login();
		}
	}

	public void switchLogin() {
		if (isSupport("switchLogin")) {
			userPlugin.switchLogin();
		}
	}

	public void logout() {
		if (isSupport("logout")) {
			userPlugin.logout();
		}
	}

	public void submitExtraData(UserExtraData extraData) {
		if (isSupport("submitExtraData")) {
			userPlugin.submitExtraData(extraData);
		}
	}

	public void exit() {
		if (isSupport("exit")) {
			userPlugin.exit();
		}
	}
}
