/*
 * A process-wide singleton that forwards recognized text and reset events to the game through a
 * Handler the game supplies. It also owns the single AMR player that other classes share. While no
 * handler is set, events are logged and dropped.
 */
package com.fenberix.video.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.github.snowdream.android.util.Log;
import com.fenberix.video.sdk.media.voice.AudioAmrFilePlayService;

/**
 * 音视频SDK单例：把发给它的文字通过游戏给的Handler交给游戏，持有AMR播放器
 */
public class FenberixVideoTroops {

	/** 百度语音识别出的文字：obj为文字，data中有roomId和expand */
	public static final int MSG_BD_TEXT = 1;

	/** 百度语音识别出错后已重置 */
	public static final int MSG_BD_ERROR_RESET = 2;

	private static FenberixVideoTroops instance;

	public final AudioAmrFilePlayService audioAmrFilePlayService = new AudioAmrFilePlayService();

	/**
	 * Messages are handled on the thread of this handler's Looper, not on the caller's thread.
	 */
	private Handler handler;

	public static synchronized FenberixVideoTroops getInstance() {
		if (instance == null) {
			instance = new FenberixVideoTroops();
		}
		return instance;
	}

	/**
	 * Replacing the handler redirects only later messages; setting null stops delivery.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void sendBdTextMessage(String text, String roomId, String expand) {
		Log.d("FenberixLive", "识别文字：" + text);
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(MSG_BD_TEXT, text);
		Bundle data = new Bundle();
		data.putString("roomId", roomId);
		data.putString("expand", expand);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public void onBdErrorReset() {
		Log.d("FenberixLive", "语音识别重置");
		if (handler != null) {
			handler.sendEmptyMessage(MSG_BD_ERROR_RESET);
		}
	}
}
