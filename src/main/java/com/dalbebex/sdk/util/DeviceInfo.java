/*
 * Keeps device and app identifiers in one process-wide instance that callers fill through setters.
 * Of these values, only the partner, game and app ids and the udid can be read back here.
 */
package com.dalbebex.sdk.util;

/**
 * 设备及应用信息，随每个请求发往SDK服务器
 */
public class DeviceInfo {

	/**
	 * Created lazily on the first getDeviceInfo call and never replaced, so every caller shares
	 * and changes the same values.
	 */
	private static DeviceInfo deviceInfo;

	private String partnerId;
	private String gameId;
	private String appId;
	private String appKey;
	private String requestId;
	private String udid;
	private String phone;
	private String imsi;
	private String imei;
	private String mac;
	/**
	 * Stays 0 until setDpi is called, just as the String fields stay null until they are set.
	 */
	private int dpi;
	private String osVersion;
	private String deviceName;
	private String randomName;

	public static DeviceInfo getDeviceInfo() {
		if (deviceInfo == null) {
			deviceInfo = new DeviceInfo();
		}
		return deviceInfo;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setRandomName(String randomName) {
		this.randomName = randomName;
	}
}
