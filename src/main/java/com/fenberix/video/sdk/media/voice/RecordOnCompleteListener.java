/*
 * Callbacks for AMR recording: one when recording ends and one when the maximum duration is
 * reached.
 */
package com.fenberix.video.sdk.media.voice;

/**
 * AMR录音完成的回调：data为录音数据（短于最小时长时为null），time为录音时长，path为录音文件
 */
public interface RecordOnCompleteListener {

    void onComplete(byte[] data, long time, String path);

    void onMaxDuration();
}
