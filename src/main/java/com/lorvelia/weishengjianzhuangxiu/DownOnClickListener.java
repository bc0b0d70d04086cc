/*
 * A click listener that broadcasts one DownloadCenter record under the Confing.downloadBroadcast
 * action and then hides the ImageView it was given, if any.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorvelia.weishengjianzhuangxiu.bean.DownloadCenter;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;

/**
 * 点击后发送下载广播
 * 
 */
public class DownOnClickListener implements View.OnClickListener {

	private DownloadCenter downloadCenter;
	public ImageView imageView;
	public Activity context;

	public DownOnClickListener(Activity context, DownloadCenter downloadCenter,
			ImageView imageView) {
		this.downloadCenter = downloadCenter;
		this.context = context;
		this.imageView = imageView;

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Confing.downloadBroadcast);
		// Only receivers in this app's package get the record, which travels as a Parcelable under
		// "downloadCenter".
		intent.setPackage(context.getPackageName());
		Bundle bundle = new Bundle();
		bundle.putParcelable("downloadCenter", downloadCenter);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		// With a null imageView, a click only sends the broadcast.
		if (imageView != null) {
			imageView.setVisibility(View.GONE);
		}
	}
}
