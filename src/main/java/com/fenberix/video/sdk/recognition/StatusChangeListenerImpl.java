/*
 * Bridges the Baidu client's callbacks to RecognitionVoiceService. Every status goes to the game
 * listener first, a finish passes the result on, and an error closes recording and tells the game
 * through the SDK singleton.
 */
package com.fenberix.video.sdk.recognition;

import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.github.snowdream.android.util.Log;

/**
 * 默认音源模式下百度语音客户端的回调：状态交给游戏，识别完成时把结果交给识别服务，出错时重置
 */
public class StatusChangeListenerImpl implements ClientVoiceStatusChangeListener {

	final RecognitionVoiceService recognitionVoiceService;

	public StatusChangeListenerImpl(RecognitionVoiceService recognitionVoiceService) {
		this.recognitionVoiceService = recognitionVoiceService;
	}

	@Override
	public void onClientStatusChange(int status, Object obj) {
		if (recognitionVoiceService.onClientVoiceStatusChangeListener != null) {
			recognitionVoiceService.onClientVoiceStatusChangeListener.onClientVoiceStatusChange(status);
		}
		if (status == VoiceRecognitionClient.CLIENT_STATUS_FINISH) {
			// 语义解析的结果是JSON文本，其余是候选词列表或文字列表
			if (obj instanceof String) {
				recognitionVoiceService.dealResultJson((String) obj);
			} else {
				recognitionVoiceService.updateRecognitionResult(obj);
			}
		}
	}

	@Override
	public void onError(int errorCode) {
		Log.e(RecognitionVoiceService.TAG, "语音识别出错：" + errorCode);
		// Recording is closed first, and only then is MSG_BD_ERROR_RESET sent to the game handler.
		recognitionVoiceService.closeRecognitionRecord();
		recognitionVoiceService.fenberixVideoTroops.onBdErrorReset();
	}
}
