/*
 * Streams a recorded PCM file to the recognition service in 1024-byte chunks, then calls
 * speakFinish unless stopThread was called first.
 */
package com.fenberix.video.sdk.recognition;

import com.github.snowdream.android.util.Log;
import com.fenberix.video.sdk.recognition.record.RecordFileUtil;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 把录好的PCM文件分段送给百度语音客户端，送完后告知说话结束
 */
public class AudioRecordThread extends Thread {

	private static final int BUFFER_SIZE = 1024;

	private final RecognitionVoiceService recognitionVoiceService;

	private final String filePath;

	private volatile boolean isRunning = true;

	public AudioRecordThread(RecognitionVoiceService recognitionVoiceService, String filePath) {
		this.recognitionVoiceService = recognitionVoiceService;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		FileInputStream in = RecordFileUtil.readFileInputStream(filePath);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			// isRunning is tested before each read, so a stop ends feeding at the next chunk. For
			// example, a 2500-byte file is fed as 1024, 1024 and 452 bytes. A null stream feeds
			// nothing.
			while (in != null && isRunning && (len = in.read(buffer)) > 0) {
				recognitionVoiceService.feedAudioBuffer(buffer, 0, len);
			}
		} catch (IOException e) {
			Log.w(RecognitionVoiceService.TAG, e);
		} finally {
			RecordFileUtil.closeStream(in);
		}
		// The end of speech is still signalled after a read error or a null stream; only an
		// explicit stop suppresses it.
		if (isRunning) {
			recognitionVoiceService.speakFinish();
		}
	}

	public void stopThread() {
		isRunning = false;
	}
}
