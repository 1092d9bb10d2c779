/*
 * Extends the default listener: on finish, after the inherited handling has passed the result on,
 * it stops the thread that feeds recorded data.
 */
package com.fenberix.video.sdk.recognition;

import com.baidu.voicerecognition.android.VoiceRecognitionClient;

/**
 * 送入录音数据模式下百度语音客户端的回调：同默认音源模式，识别完成时停止送数据的线程
 */
public class VoiceRecogDataListener extends StatusChangeListenerImpl {

	public VoiceRecogDataListener(RecognitionVoiceService recognitionVoiceService) {
		super(recognitionVoiceService);
	}

	@Override
	public void onClientStatusChange(int status, Object obj) {
		super.onClientStatusChange(status, obj);
		if (status == VoiceRecognitionClient.CLIENT_STATUS_FINISH) {
			recognitionVoiceService.stopRecordThread();
		}
	}
}
