/*
 * Builds an order request from a PayParams and the U8SDK session (user, app and channel), posts it
 * to the order URL in the SDK params, and turns the JSON reply into a U8Order. Any failure along
 * the way, from the network to a missing JSON key, ends in null.
 */
package com.u8.sdk.utils;

import com.u8.sdk.PayParams;
import com.u8.sdk.U8Order;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class U8OrderUtils {

	/**
	 * Asks the U8 order server (the SDK params' U8_ORDER_URL) for an order id and its extension;
	 * null when the request fails or the server refuses.
	 */
	public static U8Order getOrder(PayParams data) {
		try {
			UToken tokenData = U8SDK.getInstance().getUToken();
			Map<String, String> params = new HashMap<String, String>();
			// Without a login token, userID is sent empty and the request still goes out.
			params.put("userID", tokenData == null ? "" : tokenData.getUserID() + "");
			params.put("appID", U8SDK.getInstance().getAppID() + "");
			params.put("channelID", U8SDK.getInstance().getCurrChannel() + "");
			params.put("productID", data.getProductId());
			params.put("productName", data.getProductName());
			params.put("productDesc", data.getProductDesc());
			// money is the price times 100, so a price of 6 is sent as 600; how the number is
			// written as text depends on getPrice's type.
			params.put("money", data.getPrice() * 100 + "");
			params.put("roleID", data.getRoleId());
			params.put("roleName", data.getRoleName());
			params.put("serverID", data.getServerId());
			params.put("serverName", data.getServerName());
			params.put("extension", data.getExtension());
			String result = U8HttpUtils.httpPost(U8SDK.getInstance().getSDKParams().getString("U8_ORDER_URL"), params);
			LogUtils.d("The order result is " + result);
			JSONObject json = new JSONObject(result);
			// The server marks success with state 1; any other state is logged and gives null.
			if (json.getInt("state") != 1) {
				LogUtils.e("get order fail, state:" + json.getInt("state"));
				return null;
			}
			JSONObject order = json.getJSONObject("data");
			// orderID must be present, while extension is optional and comes back as an empty
			// string when it is absent.
			return new U8Order(order.getString("orderID"), order.optString("extension"));
		} catch (Exception e) {
			LogUtils.e("get order fail:" + e);
			return null;
		}
	}
}
