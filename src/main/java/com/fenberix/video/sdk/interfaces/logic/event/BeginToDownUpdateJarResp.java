/*
 * An event carrying the outcome of an update jar download. msg holds a DownloadStatus code, and
 * updateDownReturnInfo holds the file name and address the download was for.
 */
package com.fenberix.video.sdk.interfaces.logic.event;

import com.fenberix.video.sdk.interfaces.logic.model.UpdateDownReturnInfo;

/**
 * 更新jar下载的结果（EventBus事件），msg为DownloadStatus中的值
 */
public class BeginToDownUpdateJarResp {

	private int msg;

	private UpdateDownReturnInfo updateDownReturnInfo;

	public int getMsg() {
		return msg;
	}

	public void setMsg(int msg) {
		this.msg = msg;
	}

	public UpdateDownReturnInfo getUpdateDownReturnInfo() {
		return updateDownReturnInfo;
	}

	public void setUpdateDownReturnInfo(UpdateDownReturnInfo updateDownReturnInfo) {
		this.updateDownReturnInfo = updateDownReturnInfo;
	}
}
