/*
 * Handles touches on a view placed through WindowManager, whose layout params must be
 * WindowManager.LayoutParams or the cast fails. A press records the finger and window start
 * points. Moves past the touch slop shift the window by the finger's offset. A release without
 * movement shows a toast with the username read from the WeiUUSDK preferences.
 */
package com.dalbebex.sdk.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * 浮动窗口的触摸处理：拖动时跟着手指移动，点击时提示当前登录的账号
 */
public class FloatListener implements View.OnTouchListener {

	private Context mContext;
	private float downX;
	private float downY;
	private int startX;
	private int startY;
	private boolean moved;

	public FloatListener(Context context) {
		mContext = context;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			startX = params.x;
			startY = params.y;
			// moved is reset on each press, so the choice between drag and tap is made separately
			// for every gesture.
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getRawX() - downX);
			int dy = (int) (event.getRawY() - downY);
			int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
			// Once moved is set, small moves still follow the finger. With a slop of 8, a first
			// move of dx 5 is ignored, dx 12 starts the drag, and a later dx 6 still places the
			// window at startX + 6.
			if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
				moved = true;
				params.x = startX + dx;
				params.y = startY + dy;
				((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(v, params);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				Toast.makeText(mContext, "当前账号："
						+ mContext.getSharedPreferences("WeiUUSDK", Context.MODE_PRIVATE).getString("username", ""),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// Returning true consumes every event, so the view's own click handling never runs.
		return true;
	}
}
