/*
 * Result codes for jar-update and voice-message downloads, carried by download callbacks and
 * events.
 */
package com.fenberix.video.sdk.constant;

/**
 * 下载结果（更新jar和语音留言的下载）
 */
public class DownloadStatus {

	public static final int DOWNLOAD_SUCCESS = 1;

	public static final int DOWNLOAD_FAIL = 2;

	public static final int DOWNLOAD_NETWORK_ERROR = 3;

	public static final int NO_HAS_AVAILABLE_MEMORY = 4;

	public static final int OUT_RECONNECT_TIMES = 5;
}
