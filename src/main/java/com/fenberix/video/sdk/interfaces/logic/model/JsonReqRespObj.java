/*
 * An immutable pair of a command number and its payload, exchanged with the update server.
 */
package com.fenberix.video.sdk.interfaces.logic.model;

/**
 * 与更新服务器往来的json：命令号cmd和内容obj
 */
public class JsonReqRespObj {

	private int cmd;

	private Object obj;

	public JsonReqRespObj(int cmd, Object obj) {
		this.cmd = cmd;
		this.obj = obj;
	}

	public int getCmd() {
		return cmd;
	}

	public Object getObj() {
		return obj;
	}
}
