/*
 * Built by DalbebexHandler after a login. uid is the server's userId and sign is its token.
 */
package com.dalbebex.sdk.bean;

/**
 * 登录成功的用户：用户编号、用户名及服务器给出的令牌（作为签名交给游戏服务器验证）
 */
public class User {
	private String uid;
	private String username;
	private String sign;

	public User(String uid, String username, String sign) {
		this.uid = uid;
		this.username = username;
		this.sign = sign;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getSign() {
		return sign;
	}
}
