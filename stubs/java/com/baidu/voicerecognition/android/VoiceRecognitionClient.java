// Stand-in for Baidu's speech client, which hands the audio to Baidu's cloud recognition service
// (it can't be had here). Only the members this project calls. It takes the audio fed through
// feedAudioBuffer, or records the microphone itself at the configured sample rate when the default
// audio source is on, measures its level, plays the configured begin and end sounds, and drives the
// listener through the client's status changes: start, speaking (at the first audio), end and
// finish on speakFinish, canceled on stopVoiceRecognition. It recognises no words: its finish
// carries no result (null); a speakFinish that got no audio at all reports ERROR_NO_SPEECH instead.
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

public class VoiceRecognitionClient {

    public static final int CLIENT_STATUS_START = 1;
    public static final int CLIENT_STATUS_SPEAKING = 2;
    public static final int CLIENT_STATUS_END = 3;
    public static final int CLIENT_STATUS_FINISH = 4;
    public static final int CLIENT_STATUS_CANCELED = 5;

    public static final int ERROR_NO_SPEECH = 1;

    /** startVoiceRecognition's answers: started, or refused while a recognition is running. */
    public static final int START_STARTED = 0;
    public static final int START_BUSY = 1;

    private static VoiceRecognitionClient instance;

    private final Context context;
    private VoiceStatusChangeListener listener;
    private VoiceRecognitionConfig config;
    private volatile boolean working;
    private volatile boolean speaking;
    private volatile double dbLevel;
    private Thread microphone;

    private VoiceRecognitionClient(Context context) {
        this.context = context;
    }

    public static synchronized VoiceRecognitionClient getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceRecognitionClient(context);
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    /** The keys would open the cloud service; the stand-in has no service to open. */
    public void setTokenApis(String apiKey, String secretKey) {
    }

    public int startVoiceRecognition(VoiceStatusChangeListener listener, VoiceRecognitionConfig config) {
        if (working) {
            return START_BUSY;
        }
        this.listener = listener;
        this.config = config;
        speaking = false;
        dbLevel = 0;
        working = true;
        playSound(config.beginSoundId);
        listener.onClientStatusChange(CLIENT_STATUS_START, null);
        if (config.useDefaultAudioSource) {
            listen();
        }
        return START_STARTED;
    }

    /** Takes 16-bit little-endian mono PCM; the level is that of the last buffer, in dB. */
    public void feedAudioBuffer(byte[] buffer, int offset, int length) {
        if (!working) {
            return;
        }
        int samples = length / 2;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((buffer[offset + 2 * i] & 0xff) | (buffer[offset + 2 * i + 1] << 8));
            sum += sample * sample;
        }
        dbLevel = samples == 0 ? 0 : 10 * Math.log10(Math.max(1, sum / samples));
        if (!speaking) {
            speaking = true;
            listener.onClientStatusChange(CLIENT_STATUS_SPEAKING, null);
        }
    }

    public long getCurrentDBLevelMeter() {
        return Math.round(dbLevel);
    }

    public void speakFinish() {
        if (!stop()) {
            return;
        }
        if (!speaking) {
            listener.onError(ERROR_NO_SPEECH);
            return;
        }
        playSound(config.endSoundId);
        listener.onClientStatusChange(CLIENT_STATUS_END, null);
        listener.onClientStatusChange(CLIENT_STATUS_FINISH, null);
    }

    public void stopVoiceRecognition() {
        if (stop()) {
            listener.onClientStatusChange(CLIENT_STATUS_CANCELED, null);
        }
    }

    /** Ends the recognition that is running, waiting for the microphone to be released. */
    private boolean stop() {
        if (!working) {
            return false;
        }
        working = false;
        if (microphone != null && microphone != Thread.currentThread()) {
            try {
                microphone.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        microphone = null;
        return true;
    }

    private void listen() {
        final int size = AudioRecord.getMinBufferSize(config.sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        microphone = new Thread("voice-recognition-microphone") {
            @Override
            public void run() {
                try {
                    byte[] buffer = new byte[size];
                    recorder.startRecording();
                    while (working) {
                        int read = recorder.read(buffer, 0, size);
                        if (read > 0) {
                            feedAudioBuffer(buffer, 0, read);
                        }
                    }
                } finally {
                    recorder.release();
                }
            }
        };
        microphone.start();
    }

    private void playSound(int soundId) {
        if (soundId == 0) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, soundId);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
