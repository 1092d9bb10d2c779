package com.belsanex.cn.ganga.helper;

public interface SFOnlineExitListener {

	/**
	 * The channel has no exit UI: the game shows its own.
	 */
	void onNoExiterProvide();

	void onSDKExit(boolean exit);
}
