/*
 * Relays download broadcasts to the Handler given at construction, turning each intent into one
 * Handler message.
 */
package com.lorvelia.weishengjianzhuangxiu.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 下载进度广播：type 为 1 时把 Bar 交给 handler (what=200),
 * type 为 0 (下载完成/删除) 时通知刷新 (what=-200)
 */
public class DownLoadReceiver extends BroadcastReceiver {
	private Handler handler;

	public DownLoadReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing type extra reads as 0, so such intents take the refresh path.
		if (intent.getIntExtra("type", 0) == 1) {
			handler.obtainMessage(200, intent.getParcelableExtra("bar")).sendToTarget();
		} else {
			handler.sendEmptyMessage(-200);
		}
	}
}
