/*
 * Handles a broadcast carrying a url extra. A background thread downloads the body, parses it as a
 * UTF-8 JSON array of objects, and posts one auto-cancelling notification per element using that
 * element's title and content. Any failure along the way is only logged.
 */
package com.dalbebex.sdk.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定时广播 (com.dalbebex.sdk.action.receiver)：取回 intent 中 url 的消息列表
 * [{"title":..,"content":..}]，每条作为一个通知显示
 */
public class DalbebexReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String url = intent.getStringExtra("url");
		// The network read runs on a new thread because onReceive is called on the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
					JSONArray messages = new JSONArray(out.toString("UTF-8"));
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					for (int i = 0; i < messages.length(); i++) {
						// If element i is not an object, the exception ends the loop and
						// notifications 0 to i-1 stay posted.
						JSONObject message = messages.getJSONObject(i);
						Notification notification = new Notification.Builder(context)
								.setSmallIcon(android.R.drawable.stat_notify_chat)
								.setContentTitle(message.optString("title"))
								.setContentText(message.optString("content"))
								.setAutoCancel(true).build();
						// The array index is the notification id, so a later list replaces
						// notifications at the same positions. For example, a list of 2 after a
						// list of 3 replaces ids 0 and 1 and leaves id 2.
						manager.notify(i, notification);
					}
				} catch (Exception e) {
					Log.e("DalbebexSDK", "获取消息失败:" + e);
				}
			}
		}.start();
	}
}
