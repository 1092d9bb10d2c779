package com.fenberix.video.sdk.recognition;

import com.baidu.voicerecognition.android.VoiceRecognitionConfig;

/**
 * 识别服务开始识别时交给百度语音客户端的设置
 */
public class ClientVoiceRecognitionConfig extends VoiceRecognitionConfig {
}
