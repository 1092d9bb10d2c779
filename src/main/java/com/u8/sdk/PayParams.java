/*
 * Carries one payment request from the game to a pay plug-in such as YiJiePay or DalbeBexPay. It
 * only holds values, with a getter and setter for each field and no checks. Unset strings stay
 * null and unset numbers stay 0.
 */
package com.u8.sdk;

/**
 * One payment: the product, the role that buys it and the order it is paid under.
 */
public class PayParams {
	private int buyNum;
	private int coinNum;
	/**
	 * Free text stored as given; nothing in this class reads or parses it.
	 */
	private String extension;
	private String orderID;
	private String payNotifyUrl;
	/**
	 * An int with no unit fixed here, so callers and plug-ins must agree on what it counts.
	 */
	private int price;
	private String productDesc;
	private String productId;
	private String productName;
	private int ratio;
	private String roleId;
	/**
	 * An int here, while UserExtraData keeps the role level as a String.
	 */
	private int roleLevel;
	private String roleName;
	/**
	 * A String here, while UserExtraData holds the server id as an int.
	 */
	private String serverId;
	private String serverName;
	/**
	 * A String rather than a number or flag, stored exactly as the caller sets it.
	 */
	private String vip;

	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public int getCoinNum() {
		return coinNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}
}
