/*
 * An event for the update-info request that pairs an int result code, a text message and the
 * parsed reply. The reply stays null unless it is set, so readers should check it before use.
 */
package com.fenberix.video.sdk.interfaces.logic.event;

import com.fenberix.video.sdk.interfaces.logic.model.JsonUpdateInfoRespObj;

/**
 * 更新信息请求的结果（EventBus事件）
 */
public class GetDownInfoResp {

	private int result;

	private String msg;

	private JsonUpdateInfoRespObj jsonUpdateInfoRespObj;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public JsonUpdateInfoRespObj getJsonUpdateInfoRespObj() {
		return jsonUpdateInfoRespObj;
	}

	public void setJsonUpdateInfoRespObj(JsonUpdateInfoRespObj jsonUpdateInfoRespObj) {
		this.jsonUpdateInfoRespObj = jsonUpdateInfoRespObj;
	}
}
