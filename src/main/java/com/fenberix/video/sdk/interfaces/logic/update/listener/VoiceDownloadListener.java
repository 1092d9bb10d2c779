/*
 * Callbacks for voice message downloads; surfix comes back exactly as the caller passed it to the
 * download.
 */
package com.fenberix.video.sdk.interfaces.logic.update.listener;

/**
 * 语音留言下载的回调；retCode为DownloadStatus中的值
 */
public interface VoiceDownloadListener {

	void onDownloadResult(int retCode, String downloadUrl, String filePath, int surfix);

	void onVoiceProgress(String downloadUrl, int uploadedSize, int totalSize, int retCode);
}
