/*
 * Builds a small labelled button and adds it straight to the window manager as its own top-level
 * window, handing its touches to the given FloatListener. create both constructs and attaches the
 * view, so it is on screen when create returns. dismiss detaches it.
 */
package com.dalbebex.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbebex.sdk.listener.FloatListener;

/**
 * 浮在游戏界面上的小按钮（占位图：蓝底白字“账号”），拖动及点击由 FloatListener 处理
 */
public class FloatingLayout extends LinearLayout {

	private WindowManager windowManager;

	/**
	 * Private, so create is the only way to get an instance, and it sets windowManager before
	 * dismiss can use it.
	 */
	private FloatingLayout(Context context) {
		super(context);
	}

	public static FloatingLayout create(Context context, FloatListener listener) {
		FloatingLayout layout = new FloatingLayout(context);
		TextView button = new TextView(context);
		button.setText("账号");
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(Color.rgb(0x1e, 0x6f, 0xd9));
		// Padding is in raw pixels, not density-independent units.
		button.setPadding(16, 16, 16, 16);
		layout.addView(button);
		layout.setOnTouchListener(listener);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// With LEFT|TOP gravity, params.x and params.y count from the top-left corner.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		layout.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layout.windowManager.addView(layout, params);
		return layout;
	}

	/**
	 * 从窗口移除（已移除时不做任何事）
	 */
	public void dismiss() {
		if (getParent() != null) {
			// removeViewImmediate detaches synchronously, so the view is gone before dismiss
			// returns.
			windowManager.removeViewImmediate(this);
		}
	}
}
