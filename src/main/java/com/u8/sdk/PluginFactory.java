package com.u8.sdk;

import android.app.Activity;
import android.content.Context;

import com.u8.sdk.utils.LogUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Makes the plug-ins configured in plugin_config.properties, one "type=class name" a line.
 */
public class PluginFactory {
	private static PluginFactory instance;

	/**
	 * Plug-in type to class name, as loaded from the configuration.
	 */
	Map<Integer, String> supportedPlugins = new HashMap<Integer, String>();

	private PluginFactory() {

	}

	public static PluginFactory getInstance() {
		if (instance == null) {
			instance = new PluginFactory();
		}
		return instance;
	}

	SDKParams getSDKParams(Context context) {
		return new SDKParams(loadAsset(context, "developer_config.properties"));
	}

	void loadPluginInfo(Context context) {
		Properties configs = loadAsset(context, "plugin_config.properties");
		supportedPlugins.clear();
		for (String type : configs.stringPropertyNames()) {
			supportedPlugins.put(Integer.parseInt(type.trim()), configs.getProperty(type).trim());
		}
	}

	private Properties loadAsset(Context context, String assetName) {
		Properties configs = new Properties();
		try {
			InputStream in = context.getAssets().open(assetName);
			configs.load(in);
			in.close();
		} catch (Exception e) {
			LogUtils.e("U8SDK", "读取" + assetName + "失败:" + e);
		}
		return configs;
	}

	/**
	 * Makes the plug-in configured for the type with its Activity constructor; null when none is
	 * configured or it can't be made.
	 */
	public Object initPlugin(int type) {
		String name = supportedPlugins.get(type);
		if (name == null) {
			LogUtils.d("U8SDK", "插件类型" + type + "未配置");
			return null;
		}
		try {
			return Class.forName(name).getDeclaredConstructor(Activity.class).newInstance(U8SDK.getInstance().getContext());
		} catch (Exception e) {
			LogUtils.e("U8SDK", "插件" + name + "创建失败:" + e);
			return null;
		}
	}
}
