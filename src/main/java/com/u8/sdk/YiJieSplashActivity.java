/*
 * Splash screen shown by the channel SDK on a white background. When it stops, it starts the
 * game's entry activity, which it loads by class name, and then finishes itself.
 */
package com.u8.sdk;

import android.content.Intent;
import android.graphics.Color;

import com.belsanex.cn.ganga.helper.SFOnlineSplashActivity;

public class YiJieSplashActivity extends SFOnlineSplashActivity{

    @Override
    public int getBackgroundColor() {
        // 闪屏的背景颜色
        return Color.WHITE;
    }

    @Override
    public void onSplashStop() {
        Intent intent = new Intent();
        // 此处切换目标Activity
		try {
			intent.setClass(this, Class.forName("com.bratero.nzsgz.AppEntry"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        startActivity(intent);
        finish();
    }
}
