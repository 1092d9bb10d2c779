/*
 * Holds one channel login's user. The constructor sets every field once, and afterwards the fields
 * are only read through getters.
 */
package com.belsanex.cn.ganga.helper;

/**
 * The user of a channel login, as the channel hands it on.
 */
public class SFOnlineUser {
	/**
	 * id is a numeric id, kept apart from channelUserId, the channel's own string id.
	 */
	private long id;
	private String channelId;
	private String channelUserId;
	private String userName;
	private String token;
	private String productCode;

	public SFOnlineUser(long id, String channelId, String channelUserId, String userName, String token, String productCode) {
		this.id = id;
		this.channelId = channelId;
		this.channelUserId = channelUserId;
		this.userName = userName;
		this.token = token;
		this.productCode = productCode;
	}

	public long getId() {
		return id;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * The token is returned exactly as the constructor received it.
	 */
	public String getToken() {
		return token;
	}

	public String getProductCode() {
		return productCode;
	}
}
