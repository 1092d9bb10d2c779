// Stand-in for the recognition settings of Baidu's speech client (its cloud service can't be had
// here). The stand-in client uses the sample rate, the audio source and the sound effects; the
// rest would only be sent to the cloud service.
package com.baidu.voicerecognition.android;

public class VoiceRecognitionConfig {

    int prop;
    String language;
    boolean nlu;
    boolean voicePower;
    int beginSoundId;
    int endSoundId;
    int sampleRate = 16000;
    boolean useDefaultAudioSource = true;

    public void setProp(int prop) {
        this.prop = prop;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void enableNLU() {
        nlu = true;
    }

    public void enableVoicePower(boolean voicePower) {
        this.voicePower = voicePower;
    }

    public void enableBeginSoundEffect(int soundId) {
        beginSoundId = soundId;
    }

    public void enableEndSoundEffect(int soundId) {
        endSoundId = soundId;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setUseDefaultAudioSource(boolean useDefaultAudioSource) {
        this.useDefaultAudioSource = useDefaultAudioSource;
    }
}
