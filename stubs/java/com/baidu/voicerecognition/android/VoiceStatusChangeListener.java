// Stand-in for the listener type of Baidu's speech client (its cloud service can't be had here):
// the client reports its status changes (VoiceRecognitionClient.CLIENT_STATUS_*) and its errors.
package com.baidu.voicerecognition.android;

public interface VoiceStatusChangeListener {

    void onClientStatusChange(int status, Object obj);

    void onError(int errorCode);
}
