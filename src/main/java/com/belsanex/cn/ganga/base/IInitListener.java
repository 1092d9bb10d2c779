package com.belsanex.cn.ganga.base;

import android.content.Context;

import com.belsanex.cn.ganga.helper.SFOnlineInitListener;

/**
 * Takes the game's listener for the channel's init result.
 */
public interface IInitListener {

	void setInitListener(Context context, SFOnlineInitListener listener);
}
