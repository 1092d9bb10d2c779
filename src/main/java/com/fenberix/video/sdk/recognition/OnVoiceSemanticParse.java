/*
 * A game callback told whether the recognition result matched the expected text.
 */
package com.fenberix.video.sdk.recognition;

/**
 * 游戏的回调：识别结果是否是想要的文字
 */
public interface OnVoiceSemanticParse {

	void resultVoiceSemanticParse(boolean isSuccess);
}
