/*
 * Turns a tap on a list of DownloadCenter items into a ShowCaseActivity launch, copying the tapped
 * item's fields into a Bundle.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorvelia.weishengjianzhuangxiu.bean.DownloadCenter;
import com.lorvelia.weishengjianzhuangxiu.utile.ScreenSwitch;

/**
 * 下载完成的案例：离线打开
 */
public class AnliecasesOnItemListener implements AdapterView.OnItemClickListener {

	private Activity activity;

	public AnliecasesOnItemListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's adapter must return DownloadCenter objects; any other item type fails this
		// cast with ClassCastException.
		DownloadCenter downloadCenter = (DownloadCenter) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		// Both "type" and "isnew" carry the item's isnew value; "vrid" carries its kid and "style"
		// its fengge.
		bundle.putString("type", downloadCenter.getIsnew());
		bundle.putString("isnew", downloadCenter.getIsnew());
		bundle.putString("vrid", downloadCenter.getKid());
		bundle.putString("title", downloadCenter.getTitle());
		bundle.putString("style", downloadCenter.getFengge());
		bundle.putString("number", downloadCenter.getNumber());
		bundle.putInt("from", 0);
		ScreenSwitch.switchActivity(activity, ShowCaseActivity.class, bundle);
	}
}
