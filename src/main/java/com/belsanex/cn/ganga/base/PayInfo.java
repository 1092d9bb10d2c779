package com.belsanex.cn.ganga.base;

import com.belsanex.cn.ganga.helper.SFOnlinePayResultListener;

/**
 * One payment handed to the channel's charger: the item or unit, its price and count, the game's
 * pass-through data, its notify address and the listener of the result.
 */
public class PayInfo {
	public final String itemName;
	public final int price;
	public final int count;
	public final String callBackUrl;
	public final String callBackInfo;
	public final SFOnlinePayResultListener listener;

	public PayInfo(String itemName, int price, int count, String callBackUrl, String callBackInfo, SFOnlinePayResultListener listener) {
		this.itemName = itemName;
		this.price = price;
		this.count = count;
		this.callBackUrl = callBackUrl;
		this.callBackInfo = callBackInfo;
		this.listener = listener;
	}
}
