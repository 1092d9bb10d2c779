/*
 * Records microphone audio into an AMR-NB file in a cache directory with MediaRecorder, stopping
 * either when the caller calls stopRecord or when the recorder reports that the maximum duration
 * was reached. startRecord builds a fresh recorder, takes transient audio focus and mutes the
 * music stream, and stores the limits and listener. stopRecord undoes those steps, compares
 * elapsed time with the minimum, reads the file into bytes or deletes it, and reports bytes,
 * duration and path to the listener. The isRecording flag, recorder, temp file, timestamps and
 * listener are shared between the two, and both toggle recognition pickup through VideoSdkProxy.
 */
package com.fenberix.video.sdk.media.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.fenberix.video.sdk.interfaces.file.FileUtil;
import com.fenberix.video.sdk.interfaces.logic.VideoSdkProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * <b>audio/AMR 格式编码  录音服务</b>
 */
public class AudioAmrFileRecordService implements AudioManager.OnAudioFocusChangeListener, MediaRecorder.OnInfoListener {

    private final String TAG = "AudioAmrFileRecordService";

    /**
     * Stays null when the constructor gets a null context; every focus and mute call is then
     * skipped.
     */
    private AudioManager audioManager;

    /**
     * Rebuilt on each startRecord; released and set to null by stopRecord or by a failed setup.
     */
    private MediaRecorder mMediaRecorder;

    /**
     * Still set after stopRecord, so its path is passed to onComplete even when the file was just
     * deleted.
     */
    private File mRecAudioTmpFile;

    /**
     * Assigned only after start() succeeds and cleared in stopRecord's finally block, so a second
     * stopRecord reports nothing.
     */
    private RecordOnCompleteListener listener;

    /**
     * Recordings shorter than this many milliseconds are discarded in stopRecord.
     */
    private int minMillseconds;

    private int maxMillseconds;

    /**
     * Guards against overlapping sessions: startRecord only proceeds when this flips from false to
     * true, and stopRecord or a failed setup sets it back to false.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);

    private long recordStartTime;

    /**
     * Updated only when stopRecord actually stops an active recorder; otherwise it keeps the
     * previous session's value.
     */
    private long recordEndTime;

    public AudioAmrFileRecordService(Context context) {
        if (context != null) {
            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    private void deleteAudioTmpFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * 功能描述：获取录音数据 <br>
     *
     * @return
     */
    private byte[] getAudioData() {
        // Reads the whole temp file in 512-byte chunks, so a 1300-byte file is read as 512, 512
        // and 276 bytes; returns null when there is no file or reading fails.
        byte[] audioData = null;
        try {
            if (mRecAudioTmpFile != null) {
                ByteArrayOutputStream boutput = new ByteArrayOutputStream();
                InputStream input = new FileInputStream(mRecAudioTmpFile);
                byte[] buffer = new byte[512];
                int length;
                while ((length = input.read(buffer)) != -1) {
                    boutput.write(buffer, 0, length);
                }
                input.close();
                audioData = boutput.toByteArray();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return audioData;
    }

    /**
     * The listener sees onMaxDuration before stopRecord delivers onComplete; exceptions from
     * either are caught here.
     */
    private void recordingTimeEnd(RecordOnCompleteListener listener) {
        com.github.snowdream.android.util.Log.d(TAG, "录音完成");
        try {
            if (listener != null) {
                listener.onMaxDuration();
            }
            /*
             * 方法描述：停止录音
             */
            this.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focus changes are ignored, so losing focus does not stop a recording.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Codes other than max-duration are only logged.
        com.github.snowdream.android.util.Log.d(TAG, "what:" + what + " extra:" + extra);
        // 到达指定的录音时长停止录音，并返回结果
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            recordingTimeEnd(listener);
        }
    }

    /**
     * 功能描述：开始录音 <br>
     *
     * @param cachePath 缓存目录
     * @param onComplete 录音完成回调接口
     * @param minMillseconds 录音最小时长
     * @param maxMillseconds 录音最大时长
     */
    public boolean startRecord(String cachePath, RecordOnCompleteListener onComplete, int minMillseconds, int maxMillseconds) {
        boolean startRecordFlag = true;
        com.github.snowdream.android.util.Log.d(TAG, "开始录音");
        // Pickup is opened before the isRecording check, so it is also opened when the call is
        // rejected.
        if (VideoSdkProxy.getInstance() != null) {
            VideoSdkProxy.getInstance().openRecognitionRecord();
        }
        try {
            // Only one session at a time: a call made while recording returns false without
            // touching the recorder.
            if (isRecording.compareAndSet(false, true)) {
                File cacheFile = new File(cachePath);
                if (!cacheFile.exists()) {
                    cacheFile.mkdirs();
                }

                if (audioManager != null) {
                    audioManager.requestAudioFocus(this, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                }

                // A recorder left from an earlier session is reset and released before a new one
                // is built.
                if (mMediaRecorder == null) {
                    mMediaRecorder = new MediaRecorder();
                } else {
                    mMediaRecorder.reset();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                    mMediaRecorder = new MediaRecorder();
                }

                // MediaRecorder requires this order: source, then output format, then encoder,
                // output file, prepare and start; setting them out of order throws
                // IllegalStateException.
                mMediaRecorder.reset();
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // 要限制录音的长度就必须要这么写，如果你要把最大时长设置为10s,就放10000，以此类推
                mMediaRecorder.setMaxDuration(maxMillseconds);
                mMediaRecorder.setOnInfoListener(this);
                // The name is a random UUID in upper case with its hyphens removed, 32 characters
                // plus ".amr", created inside the cache directory.
                mRecAudioTmpFile = FileUtil.createTempFile(UUID
                    .randomUUID().toString().toUpperCase().replaceAll("-", "")
                    .trim(), ".amr", cacheFile);
                mMediaRecorder
                    .setOutputFile(mRecAudioTmpFile.getAbsolutePath());
                mMediaRecorder.prepare();
                mMediaRecorder.start();
                // Taken after start(), so setup time does not count toward the duration.
                recordStartTime = System.currentTimeMillis();
                this.maxMillseconds = maxMillseconds;
                this.minMillseconds = minMillseconds;
                this.listener = onComplete;
            } else {
                startRecordFlag = false;
            }

        } catch (Exception e) {
            // If setup throws, the half-built recorder is released and isRecording is cleared, so
            // a later startRecord can begin a new session.
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            isRecording.set(false);
            startRecordFlag = false;
            e.printStackTrace();
        }
        return startRecordFlag;
    }

    public void stopRecord() {
        com.github.snowdream.android.util.Log.d(TAG, "停止录音");
        try {
            // Focus is abandoned and music unmuted on every call, even when no session is active.
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
            if (isRecording.get() && mMediaRecorder != null) {
                try {
                    mMediaRecorder.stop();
                } catch (Exception e) {
                    // 录音时间太短时 stop() 会抛出异常
                    e.printStackTrace();
                }

                recordEndTime = System.currentTimeMillis();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
                isRecording.set(false);
            }

            // For example, a start at 1000 and an end at 1800 give 800; with a minimum of 1000 the
            // file is deleted and onComplete receives null data.
            long recordTime = recordEndTime - recordStartTime;
            byte[] audioData = null;
            if (recordTime >= minMillseconds) {
                audioData = getAudioData();
                if (audioData == null) {
                    deleteAudioTmpFile(mRecAudioTmpFile);
                }
            } else {
                deleteAudioTmpFile(mRecAudioTmpFile);
            }
            // Listener errors are caught here so the listener is still cleared in finally.
            try {
                if (listener != null) {
                    listener.onComplete(audioData, recordTime, mRecAudioTmpFile.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            listener = null;
        }
        // 停止拾音
        if (VideoSdkProxy.getInstance() != null) {
            VideoSdkProxy.getInstance().closeRecognitionRecord();
        }
    }
}
