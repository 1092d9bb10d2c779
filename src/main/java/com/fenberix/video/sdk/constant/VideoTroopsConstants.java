/*
 * Holds the SDK jar name and the result codes of update requests; getMsg turns a code into
 * user-facing Chinese text.
 */
package com.fenberix.video.sdk.constant;

/**
 * 音视频SDK的常量：SDK的jar名称和更新请求的结果码
 */
public class VideoTroopsConstants {

	/** assets中、dex目录下的SDK jar文件名 */
	public static final String jarFileName = "video_troops_sdk.jar";

	public static final int RESULT_REQ_OK = 0;

	public static final int RESULT_FAIL = 1;

	public static final int RESULT_NEWWORK_ERROR = 2;

	public static final int RESULT_OUT_RECONNECT_TIMES = 3;

	public static String getMsg(int result) {
		switch (result) {
		case RESULT_REQ_OK:
			return "请求成功";
		case RESULT_FAIL:
			return "请求失败";
		case RESULT_NEWWORK_ERROR:
			return "网络连接错误,请检查网络！";
		case RESULT_OUT_RECONNECT_TIMES:
			return "连接超时,超过最大重连次数";
		// Any code outside 0 to 3 gets the unknown-error text.
		default:
			return "未知错误";
		}
	}
}
