package com.u8.sdk;

/**
 * The U8 server's answer to a channel login: the U8 user id and its token.
 */
public class UToken {
	private int userID;
	private String token;

	public UToken(int userID, String token) {
		this.userID = userID;
		this.token = token;
	}

	public int getUserID() {
		return userID;
	}

	public String getToken() {
		return token;
	}
}
