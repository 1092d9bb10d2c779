package com.fenberix.video.sdk;

import android.media.MediaPlayer;

import com.github.snowdream.android.util.Log;

/**
 * Releases the player once a downloaded voice message has been played to the end.
 */
class VoicePlayHandler implements MediaPlayer.OnCompletionListener {

    final VoiceDownloadHandler owner;

    VoicePlayHandler(VoiceDownloadHandler container) {
        this.owner = container;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("FenberixLive", "语音留言播放完成");
        owner.owner.sdk.audioAmrFilePlayService.stopAudio();
    }
}
