/*
 * A reply holder whose update info has a getter but no setter.
 */
package com.fenberix.video.sdk.interfaces.logic.model;

/**
 * 命令101的回复：obj为更新信息
 */
public class JsonUpdateInfoRespObj {

	private UpdateDownReturnInfo obj;

	public UpdateDownReturnInfo getObj() {
		return obj;
	}
}
