package com.u8.sdk;

import android.content.Intent;

/**
 * The game's activity lifecycle, handed on by U8SDK to each plug-in that set a callback.
 */
public interface IActivityCallback {

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onStart();

	public void onRestart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onDestroy();

	public void onNewIntent(Intent intent);
}
