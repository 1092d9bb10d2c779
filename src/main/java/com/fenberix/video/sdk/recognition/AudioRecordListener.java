/*
 * Receives each PCM chunk; RecordThread passes a fresh array sized to the bytes read.
 */
package com.fenberix.video.sdk.recognition;

/**
 * 录音回调：每次从麦克风读到的PCM数据
 */
public interface AudioRecordListener {

	void onRecordData(byte[] data);
}
