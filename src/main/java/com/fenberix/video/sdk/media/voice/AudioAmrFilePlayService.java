/*
 * Plays an audio file through a MediaPlayer held in a field, and stopAudio stops and releases that
 * player. A failed start releases the player at once.
 */
package com.fenberix.video.sdk.media.voice;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * <p>
 * <b>audio/AMR 格式文件 播放服务</b>
 */
public class AudioAmrFilePlayService {

    private final String TAG = "AudioAmrFilePlayService";

    private MediaPlayer mMediaPlayer;

    /**
     * 功能描述：播放录音文件 <br>
     *
     * @param filePath 录音文件
     * @param onCompletion 播放完成回调
     */
    public void playAudio(String filePath, MediaPlayer.OnCompletionListener onCompletion) {
        com.github.snowdream.android.util.Log.d(TAG, "播放录音：" + filePath);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.setOnCompletionListener(onCompletion);
            // prepare is synchronous, so start runs only after the file has been opened and
            // parsed.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // After any setup failure, such as a missing file, mMediaPlayer is left null.
            stopAudio();
        }
    }

    /**
     * 功能描述：停止播放并释放播放器 <br>
     */
    public void stopAudio() {
        if (mMediaPlayer != null) {
            try {
                // isPlaying and stop can throw in a bad player state, so both sit inside the try.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when release throws, so a second stopAudio call does nothing.
            mMediaPlayer = null;
        }
    }
}
