/*
 * A game callback that receives every raw status code from the recognition client.
 */
package com.fenberix.video.sdk.recognition;

/**
 * 游戏的回调：百度语音客户端的状态变化（VoiceRecognitionClient.CLIENT_STATUS_*）
 */
public interface OnClientVoiceStatusChangeListener {

	void onClientVoiceStatusChange(int status);
}
