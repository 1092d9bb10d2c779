/*
 * Downloads an update jar from the URL in an UpdateDownReturnInfo into the configured jar save
 * directory. It reports the outcome on the default EventBus through one BeginToDownUpdateJarResp
 * whose message is a DownloadStatus. downloadUpdateJar first rejects a save name that resolves
 * outside that directory, then deletes any existing file of that name, and then loops over GET
 * attempts. Timeouts and refused connections are retried with a new client, up to three attempts.
 */
package com.fenberix.video.sdk.interfaces.logic.update;

import com.github.snowdream.android.util.Log;
import com.fenberix.video.sdk.constant.DownloadStatus;
import com.fenberix.video.sdk.interfaces.config.ConfigManager;
import com.fenberix.video.sdk.interfaces.file.FileUtil;
import com.fenberix.video.sdk.interfaces.file.MemoryChecker;
import com.fenberix.video.sdk.interfaces.logic.event.BeginToDownUpdateJarResp;
import com.fenberix.video.sdk.interfaces.logic.model.UpdateDownReturnInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * jar文件下载器
 * 
 */
public class UpdateJarDownloader {

	private static final String TAG = UpdateJarDownloader.class.getSimpleName();

	/**
	 * Compares canonical paths, which resolve '..' segments, so a name such as '../x.jar' lands
	 * outside the folder and yields false. The separator is appended so that a sibling folder
	 * 'jars2' does not match 'jars'. An IOException while resolving counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	public static void downloadUpdateJar(UpdateDownReturnInfo updateDownReturnInfo) {
		HttpGet httpGet = null;
		DefaultHttpClient httpclient = null;
		int reconnectTimes = 0;
		String requestUpdateUrl = null;
		// A single response object is reused across attempts and posted once, carrying the final
		// status.
		BeginToDownUpdateJarResp beginToDownUpdateJarResp = new BeginToDownUpdateJarResp();
		File jarpath = new File(ConfigManager.getInstance().getJarSavePath());
		if (!jarpath.exists()) {
			jarpath.mkdirs();
		}
		final String fileSavedName = updateDownReturnInfo.getFile_info();
		Log.i(TAG, "下载的文件保存名称为：" + updateDownReturnInfo.getFile_info());
		File file = new File(ConfigManager.getInstance().getJarSavePath() + "/" + fileSavedName);
		if (!isInsideFolder(jarpath, file)) {
			Log.w(TAG, "下载的文件保存名称无效：" + fileSavedName);
			beginToDownUpdateJarResp.setMsg(DownloadStatus.DOWNLOAD_FAIL);
			EventBus.getDefault().post(beginToDownUpdateJarResp);
			return;
		}
		// Deleted before the first attempt, so an earlier copy never survives as if it were the
		// new download.
		FileUtil.deleteFile(ConfigManager.getInstance().getJarSavePath() + "/" + fileSavedName);
		while (true) {
			// Counts from 1; the third failed attempt reaches the limit of 3 checked below.
			reconnectTimes += 1;
			try {
				requestUpdateUrl = updateDownReturnInfo.getFile_url();
				Log.i(TAG, "文件下载地址为：" + requestUpdateUrl);
				httpGet = new HttpGet(requestUpdateUrl);
				httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter("http.connection.timeout",
						10000);
				httpclient.getParams().setParameter("http.socket.timeout",
						10000);
				HttpResponse httpResponse = httpclient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine()
						.getStatusCode();
				Log.d(TAG, "StatusCode = " + statusCode);
				if (statusCode == 200) {
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						// 检测剩余内存
						if (MemoryChecker.isExternalStorageAvailable() && MemoryChecker.getAvailableSize() < entity.getContentLength()) {
							beginToDownUpdateJarResp.setMsg(DownloadStatus.NO_HAS_AVAILABLE_MEMORY);
							EventBus.getDefault().post(beginToDownUpdateJarResp);
							return;
						}
						Log.i(TAG,
								"实体长度：" + entity.getContentLength());
						// Opening the stream creates the file or truncates it to empty.
						FileOutputStream fileStream = new FileOutputStream(file);
						InputStream stream = entity.getContent();
						// Copies 1 KB at a time and flushes each chunk; read returning -1 at end
						// of stream is the only way out of this loop.
						byte[] buffer = new byte[1024];
						while (true) {
							int len = stream.read(buffer);
							if (len != -1) {
								fileStream.write(buffer, 0, len);
								fileStream.flush();
							} else {
								stream.close();
								fileStream.close();
								// Success is posted only after both streams are closed, and it
								// carries the info object so subscribers know which file arrived.
								beginToDownUpdateJarResp.setMsg(DownloadStatus.DOWNLOAD_SUCCESS);
								beginToDownUpdateJarResp
										.setUpdateDownReturnInfo(updateDownReturnInfo);
								EventBus.getDefault().post(
										beginToDownUpdateJarResp);
								return;
							}
						}
					} else {
						beginToDownUpdateJarResp.setMsg(DownloadStatus.DOWNLOAD_FAIL);
						EventBus.getDefault().post(beginToDownUpdateJarResp);
						return;
					}
				} else {
					beginToDownUpdateJarResp.setMsg(DownloadStatus.DOWNLOAD_FAIL);
					EventBus.getDefault().post(beginToDownUpdateJarResp);
					return;
				}
			} catch (Exception e) {
				Log.w(TAG, "sendMessageData：000:" + e.toString());
				// Only these connection and timeout failures are retried; every other exception
				// posts DOWNLOAD_NETWORK_ERROR.
				if (e instanceof ConnectTimeoutException
						|| e instanceof HttpHostConnectException
						|| e instanceof SocketTimeoutException) {
					if (reconnectTimes >= 3) {
						beginToDownUpdateJarResp.setMsg(DownloadStatus.OUT_RECONNECT_TIMES);
						EventBus.getDefault().post(beginToDownUpdateJarResp);
						return;
					} else {
						Log.d(TAG, "连接超时，第" + reconnectTimes + "次重新连接");
						if (httpclient != null) {
							httpclient.getConnectionManager().shutdown();
							httpclient = null;
						}
						if (httpGet != null && !httpGet.isAborted()) {
							httpGet.abort();
						}
					}
				} else {
					beginToDownUpdateJarResp.setMsg(DownloadStatus.DOWNLOAD_NETWORK_ERROR);
					EventBus.getDefault().post(beginToDownUpdateJarResp);
					// Leaves the loop, which ends the method since nothing follows it; the finally
					// block still runs first.
					break;
				}
			} finally {
				// Releases the client after every attempt, so each retry builds a new one.
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
				if (httpGet != null && !httpGet.isAborted()) {
					httpGet.abort();
				}
			}
		}
	}
}
