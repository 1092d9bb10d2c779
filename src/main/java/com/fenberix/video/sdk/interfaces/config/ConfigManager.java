/*
 * A process-wide singleton for SDK paths and the update request address. init derives default
 * paths under the app's files directory, and setters can override any of them afterwards. A later
 * init overwrites those overrides again.
 */
package com.fenberix.video.sdk.interfaces.config;

import android.content.Context;

import java.io.File;

/**
 * SDK的路径和更新请求地址；init按应用的files目录给出默认路径，各项都可由游戏设置
 */
public class ConfigManager {

	private static ConfigManager instance;

	private String dexDir;

	private String jarSavePath;

	private String filePath;

	private String updateRequestUrl;

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/**
	 * 下载的更新jar存入dex目录，下次加载时使用
	 */
	public void init(Context context) {
		// For a files directory F, this gives F/fenberix/dex for both the dex and jar paths and
		// F/fenberix/file for other files. updateRequestUrl is left unchanged.
		String base = context.getFilesDir().getAbsolutePath() + File.separator + "fenberix";
		dexDir = base + File.separator + "dex";
		jarSavePath = dexDir;
		filePath = base + File.separator + "file";
	}

	public String getDexDir() {
		return dexDir;
	}

	public void setDexDir(String dexDir) {
		// Doesn't change jarSavePath, which keeps the value that init copied.
		this.dexDir = dexDir;
	}

	public String getJarSavePath() {
		return jarSavePath;
	}

	public void setJarSavePath(String jarSavePath) {
		this.jarSavePath = jarSavePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getUpdateRequestUrl() {
		return updateRequestUrl;
	}

	public void setUpdateRequestUrl(String updateRequestUrl) {
		this.updateRequestUrl = updateRequestUrl;
	}
}
