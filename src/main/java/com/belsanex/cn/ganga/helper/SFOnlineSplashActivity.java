/*
 * Subclasses supply the colour and the follow-up step. The base class fills the screen with a
 * plain view of that colour.
 */
package com.belsanex.cn.ganga.helper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

/**
 * Shows the splash colour for a short while, then calls onSplashStop().
 */
public abstract class SFOnlineSplashActivity extends Activity {

	public abstract int getBackgroundColor();

	public abstract void onSplashStop();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(this);
		view.setBackgroundColor(getBackgroundColor());
		setContentView(view);
		// The Handler is created on the UI thread during onCreate, so onSplashStop also runs
		// there, 2000 ms later. Nothing cancels the callback.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				onSplashStop();
			}
		}, 2000);
	}
}
