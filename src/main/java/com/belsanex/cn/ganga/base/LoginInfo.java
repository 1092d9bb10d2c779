package com.belsanex.cn.ganga.base;

/**
 * A channel login as it is reported: the product code, the channel id and the channel user id.
 */
public class LoginInfo {
	public final String productCode;
	public final String channelId;
	public final String channelUserId;

	public LoginInfo(String productCode, String channelId, String channelUserId) {
		this.productCode = productCode;
		this.channelId = channelId;
		this.channelUserId = channelUserId;
	}
}
