/*
 * Downloads a voice message over HTTP into the configured file directory and reports the outcome
 * to a VoiceDownloadHandler bound to this instance. The download blocks the calling thread. The
 * listener is called exactly once per call, whatever happens.
 */
package com.fenberix.video.sdk;

import com.github.snowdream.android.util.Log;
import com.fenberix.video.sdk.constant.DownloadStatus;
import com.fenberix.video.sdk.interfaces.config.ConfigManager;
import com.fenberix.video.sdk.interfaces.file.FileUtil;
import com.fenberix.video.sdk.interfaces.logic.update.listener.VoiceDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 语音留言：下载到文件目录，下载成功后播放。下载在调用者的线程中进行（同更新请求，由游戏放到工作线程）
 */
public class VoiceSdk {

	final FenberixVideoTroops sdk = FenberixVideoTroops.getInstance();

	private final VoiceDownloadListener voiceDownloadListener = new VoiceDownloadHandler(this);

	/**
	 * 下载语音留言，文件名为地址的md5；surfix原样交回下载回调
	 */
	public void downloadVoiceMessage(String downloadUrl, int surfix) {
		String dir = ConfigManager.getInstance().getFilePath();
		// The same URL always maps to the same file, so downloading it again overwrites it. If
		// ConfigManager has no file path yet, the path starts with null.
		String filePath = dir + File.separator + FileUtil.md5(downloadUrl) + ".amr";
		// Starts as failure and becomes success only after a 200 response has been copied in full.
		// Both non-200 replies and exceptions therefore report DOWNLOAD_FAIL.
		int retCode = DownloadStatus.DOWNLOAD_FAIL;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			FileUtil.ensureDir(dir);
			HttpResponse httpResponse = httpclient.execute(new HttpGet(downloadUrl));
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream stream = httpResponse.getEntity().getContent();
				FileOutputStream fileStream = new FileOutputStream(filePath);
				try {
					byte[] buffer = new byte[1024];
					int len;
					while ((len = stream.read(buffer)) != -1) {
						fileStream.write(buffer, 0, len);
					}
				} finally {
					fileStream.close();
					stream.close();
				}
				retCode = DownloadStatus.DOWNLOAD_SUCCESS;
			}
		} catch (Exception e) {
			Log.w("FenberixLive", "语音留言下载出错：" + e.toString());
		} finally {
			// Runs on every path, releasing the connection whether the download succeeded or
			// threw.
			httpclient.getConnectionManager().shutdown();
		}
		// filePath is passed even on failure, when the file may be missing or only partly written.
		voiceDownloadListener.onDownloadResult(retCode, downloadUrl, filePath, surfix);
	}
}
