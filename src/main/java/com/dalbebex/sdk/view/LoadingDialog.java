/*
 * Keeps at most one progress dialog in a static field. show closes any current dialog before
 * opening a new one, and dismiss clears the field so repeated calls do nothing.
 */
package com.dalbebex.sdk.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待中的提示框，同一时间只显示一个
 */
public class LoadingDialog {

	private static ProgressDialog dialog;

	public static void show(Context context, String message, boolean cancelable,
			boolean indeterminate, boolean canceledOnTouchOutside) {
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setIndeterminate(indeterminate);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
