package com.u8.sdk;

import android.content.Intent;

/**
 * Does nothing on each lifecycle event; plug-ins override the events they need.
 */
public class ActivityCallbackAdapter implements IActivityCallback {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}
}
