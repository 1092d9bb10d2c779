/*
 * Static, mutable recognition settings read when recognition starts, so changing them affects
 * later sessions. The language is always cmn-Hans-CN.
 */
package com.fenberix.video.sdk.recognition;

/**
 * 百度语音识别的设置：识别领域、是否显示音量、是否播放开始和结束提示音、识别语言
 */
public class Config {

	/** 识别领域，开始识别时设置 */
	public static int CURRENT_PROP = 10005;

	/** 识别时是否显示音量 */
	public static boolean SHOW_VOL = true;

	/** 是否播放开始录音提示音，开始识别时按提示音id设置 */
	public static boolean PLAY_START_SOUND = false;

	/** 是否播放停止录音提示音，开始识别时按提示音id设置 */
	public static boolean PLAY_END_SOUND = false;

	/** 普通话（简体中文） */
	public static String getCurrentLanguage() {
		return "cmn-Hans-CN";
	}
}
