/*
 * Records microphone audio as 8 kHz mono 16-bit PCM through AudioRecord on a background
 * RecordThread, muting music playback and requesting transient audio focus while recording.
 * startRecord deletes the previous speech data file under the ConfigManager path, stops any
 * recording still running, then builds a recorder and hands it, its buffer size and the listener
 * to a new RecordThread. stopRecord gives up focus and unmutes, stops the thread and, only when a
 * thread existed, passes that same file path to the callback, then stops and releases the
 * recorder. mRecorder and recordThread are the state both methods share and reset.
 */
package com.fenberix.video.sdk.recognition.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.github.snowdream.android.util.Log;
import com.fenberix.video.sdk.interfaces.config.ConfigManager;
import com.fenberix.video.sdk.recognition.AudioRecordListener;

import java.io.File;

public class BdAudioRecordService implements OnAudioFocusChangeListener {

    /** 录音停止后交回百度语音数据文件的路径 */
    public interface BdRecordResultCallBack {
        void onBdVoicePath(String filePath);
    }

    private final String TAG = "AudioRecordService";
    
    private RecordThread recordThread;

    private AudioManager audioManager;
    private BdRecordResultCallBack callBack;

    public AudioRecord mRecorder;

    private int mAudioSource = MediaRecorder.AudioSource.MIC;// 录音的音频来源
    private int mSampleRateInHz = 8000;// 设置音频的录制的采样率
    private int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;// 录音的声道，单声道
    private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;// 音频录制格式

    /**
     * Stays 0 until startRecord asks AudioRecord for the minimum buffer size.
     */
    private int mBufferSizeInBytes = 0;
    
    //流的最大音量值
    private int streamMaxVolume = 10;
    //设置当前流的音量值
    private int streamCurrentVolume = 5;
    //为0时，静音
    private final int streamDefaultVolume = 1;

    /**
     * With a null context there is no AudioManager, so focus and muting are skipped in both start
     * and stop.
     */
    public BdAudioRecordService(Context context, BdRecordResultCallBack callBack) {
        this.callBack = callBack;
        if (context != null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * 启动录音
     */
    public void startRecord(AudioRecordListener recordListener) {

        // Clears the file whose path stopRecord later reports, so a new recording does not start
        // from the previous data.
        RecordFileUtil.deleteDownloadFile(ConfigManager.getInstance().getFilePath() + File.separator + RecordFileUtil.BD_RECORD_FILENAME);

        // destroy audio recorder object

        if (mRecorder != null) {
            // Restarting while recording goes through stopRecord, which also fires the callback
            // with the path once before the new recording starts.
            stopRecord();
        }
        // 捕获音频焦点

        if (audioManager != null) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);//静音
        }

        // Device-dependent minimum; at 8000 Hz, 16-bit mono, one second of audio is 8000 × 2 =
        // 16000 bytes.
        mBufferSizeInBytes = AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);
        mRecorder = new AudioRecord(mAudioSource, mSampleRateInHz, mChannelConfig, mAudioFormat, mBufferSizeInBytes);

        try {
            if (mRecorder != null) {
                // Throws IllegalStateException when the recorder failed to initialize; the catch
                // below logs it and no thread is created.
                mRecorder.startRecording();
                recordThread = new RecordThread(mRecorder, mBufferSizeInBytes, recordListener);
                recordThread.setName("record-thread");
                recordThread.start();
            }
        } catch (Exception e) {

           if(e != null){
               Log.e(TAG, e.getMessage());
           }
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        Log.d(TAG,"停止录制");

        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);//放弃音频焦点
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);//解除静音
        }

        try {
            if (recordThread != null) {
                recordThread.stopThread();
                // Clearing the reference means a second stopRecord call does not report the path
                // again.
                recordThread = null;
                if (callBack != null) {
                    final String path =  ConfigManager.getInstance().getFilePath() + File.separator + RecordFileUtil.BD_RECORD_FILENAME; 
                    callBack.onBdVoicePath(path);
                }
            }
        } catch (Exception e) {
        }
        try {
            if (mRecorder != null) {
                try {
                    mRecorder.stop();
                } finally {
                    mRecorder.release();
                    // Null tells the next startRecord that no recorder is left to stop.
                    mRecorder = null;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

}
