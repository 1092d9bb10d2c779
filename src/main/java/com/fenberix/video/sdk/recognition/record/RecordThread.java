/*
 * Reads PCM from an AudioRecord in a loop until stopThread is called, appending each chunk to the
 * recognition data file and then passing a copy to the listener. This class never starts, stops or
 * releases the AudioRecord.
 */
package com.fenberix.video.sdk.recognition.record;

import android.media.AudioRecord;

import com.github.snowdream.android.util.Log;
import com.fenberix.video.sdk.interfaces.config.ConfigManager;
import com.fenberix.video.sdk.recognition.AudioRecordListener;

import java.util.Arrays;

/**
 * 录音线程：把AudioRecord读到的PCM数据追加到百度语音数据文件，并交给录音回调
 */
public class RecordThread extends Thread {

    private final String TAG = "RecordThread";

    private final AudioRecord audioRecord;

    private final int bufferSizeInBytes;

    private final AudioRecordListener audioRecordListener;

    private volatile boolean isRecording = true;

    public RecordThread(AudioRecord audioRecord, int bufferSizeInBytes, AudioRecordListener audioRecordListener) {
        this.audioRecord = audioRecord;
        this.bufferSizeInBytes = bufferSizeInBytes;
        this.audioRecordListener = audioRecordListener;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[bufferSizeInBytes];
        while (isRecording) {
            int readSize = audioRecord.read(buffer, 0, bufferSizeInBytes);
            // Zero and negative results, which AudioRecord uses for errors, are skipped and the
            // loop reads again.
            if (readSize > 0) {
                // The copy is trimmed to readSize, so the reused buffer can't change data already
                // handed out. For example, reading 1600 of 3200 bytes gives a 1600-byte array.
                byte[] data = Arrays.copyOf(buffer, readSize);
                RecordFileUtil.writeFile(ConfigManager.getInstance().getFilePath(), RecordFileUtil.BD_RECORD_FILENAME, data);
                if (audioRecordListener != null) {
                    audioRecordListener.onRecordData(data);
                }
            }
        }
    }

    /**
     * 停止录音并等线程写完最后一段数据
     */
    public void stopThread() {
        isRecording = false;
        try {
            // join waits for the current read and write to finish. It must not be called from this
            // thread itself, where it would wait forever.
            join();
        } catch (InterruptedException e) {
            Log.w(TAG, e);
        }
    }
}
