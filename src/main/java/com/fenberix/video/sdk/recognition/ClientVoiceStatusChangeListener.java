package com.fenberix.video.sdk.recognition;

import com.baidu.voicerecognition.android.VoiceStatusChangeListener;

/**
 * 本SDK交给百度语音客户端的状态回调
 */
public interface ClientVoiceStatusChangeListener extends VoiceStatusChangeListener {
}
