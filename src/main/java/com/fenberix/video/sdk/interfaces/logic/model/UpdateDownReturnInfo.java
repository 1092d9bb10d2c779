/*
 * A read-only pair of the saved file name and the download address; no setters exist.
 */
package com.fenberix.video.sdk.interfaces.logic.model;

/**
 * 更新信息：保存的文件名和下载地址
 */
public class UpdateDownReturnInfo {

	private String file_info;

	private String file_url;

	public String getFile_info() {
		return file_info;
	}

	public String getFile_url() {
		return file_url;
	}
}
