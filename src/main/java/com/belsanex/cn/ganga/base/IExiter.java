/*
 * ExitGameTask calls exit with the game's listener whenever the channel provides an exiter.
 */
package com.belsanex.cn.ganga.base;

import android.app.Activity;

import com.belsanex.cn.ganga.helper.SFOnlineExitListener;

/**
 * The channel's exit UI.
 */
public interface IExiter {

	void exit(Activity activity, SFOnlineExitListener listener);
}
