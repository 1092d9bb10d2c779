package com.u8.sdk;

import java.util.Properties;

/**
 * The SDK params of developer_config.properties: the U8 app id, channel and server addresses and
 * the plug-ins' keys.
 */
public class SDKParams {
	private Properties configs;

	public SDKParams(Properties configs) {
		this.configs = configs;
	}

	public String getString(String key) {
		return configs.getProperty(key);
	}

	@Override
	public String toString() {
		return configs.toString();
	}
}
