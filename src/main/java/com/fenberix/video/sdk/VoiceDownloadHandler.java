/*
 * Handles the result of a voice-message download. On success it stops whatever the owner's AMR
 * player is playing, then plays the downloaded file with a VoicePlayHandler bound to this handler;
 * on any other code it deletes the file at filePath. Progress callbacks are ignored.
 */
package com.fenberix.video.sdk;

import com.github.snowdream.android.util.Log;
import com.fenberix.video.sdk.constant.DownloadStatus;
import com.fenberix.video.sdk.interfaces.file.FileUtil;
import com.fenberix.video.sdk.interfaces.logic.update.listener.VoiceDownloadListener;

class VoiceDownloadHandler implements VoiceDownloadListener {
    
    /**
     * Used only to reach owner.sdk.audioAmrFilePlayService, the audio player shared with the rest
     * of the SDK.
     */
    final VoiceSdk owner;

    VoiceDownloadHandler(VoiceSdk container) {
        this.owner = container;
    }

    @Override
    public void onDownloadResult(int retCode, String downloadUrl, String filePath, int surfix) {
        switch (retCode) {
        // download succeeded: play the file; anything else: discard it
        case DownloadStatus.DOWNLOAD_SUCCESS:
            Log.d("FenberixLive", "语音留言下载成功："+filePath);
            // Stopping first keeps the new message from overlapping one that is still playing.
            owner.sdk.audioAmrFilePlayService.stopAudio();
            owner.sdk.audioAmrFilePlayService.playAudio(filePath, new VoicePlayHandler(this));
            break;
        default:
            Log.d("FenberixLive", "语音留言下载失败："+filePath);
            FileUtil.deleteFile(filePath);
            break;
        }

    }

    @Override
    public void onVoiceProgress(String downloadUrl, int uploadedSize, int totalSize, int retCode) {
        
    }

}
