package com.belsanex.cn.ganga.base;

import android.app.Activity;

/**
 * The channel's part in the game activity's lifecycle and its float button.
 */
public interface IActivityStub {

	void onCreate(Activity activity);

	void onPause(Activity activity);

	void onResume(Activity activity);

	void onStop(Activity activity);

	void onRestart(Activity activity);

	void onDestroy(Activity activity);

	void showFloatButton(Activity activity);

	void hideFloatButton(Activity activity);
}
