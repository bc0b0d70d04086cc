/*
 * Shows downloads that are in progress and keeps each row's progress bar moving. The constructor
 * registers a DownLoadReceiver for the Confing.downprogress action and hands it the handler. On
 * what 200 the handler moves the bar mapped to the download's SingleString; on -200 it asks the
 * activity to reload through addData. getView rebinds a recycled row's bar to its current download
 * and draws the pause or start button from the stops set. Pause adds the download to stops,
 * broadcasts "onClick" with type 1 and saves the bar's Max and Progress. Start removes it from
 * stops and broadcasts type 2.
 */
package com.lorvelia.weishengjianzhuangxiu.adapter;

import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.DownMangerActivity;
import com.lorvelia.weishengjianzhuangxiu.R;
import com.lorvelia.weishengjianzhuangxiu.bean.DownloadCenter;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.db.Database;
import com.lorvelia.weishengjianzhuangxiu.download.Bar;
import com.lorvelia.weishengjianzhuangxiu.download.DownLoadReceiver;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownMangerAdapter extends BaseAdapter {

	/**
	 * Holds a row's views and is stored as the row tag, so a recycled row skips findViewById.
	 */
	public static class Model {
		public ProgressBar bar;
		public TextView btn_tab;
		public LinearLayout pro_layout;
		public ImageView img;
		public TextView title;
		public TextView fengge;
		public TextView kedapei;
	}

	private List<DownloadCenter> lists;
	private LayoutInflater inflater;
	private DownMangerActivity activity;
	private Database database;
	
	private ImageFetcher imageFetcher;

	public DownMangerAdapter(List<DownloadCenter> lists,
			DownMangerActivity activity, ImageFetcher imageFetcher) {
		this.lists = lists;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		// handler is already set at this point because field initializers run before the
		// constructor body.
		downLoadReceiver = new DownLoadReceiver(handler);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Confing.downprogress);
		activity.registerReceiver(downLoadReceiver, intentFilter);
		
		database = new Database(activity);

		this.imageFetcher = imageFetcher;
	}
	
	/**
	 * Maps each download's SingleString to the progress bar that currently shows it. Because
	 * getView removes a bar before putting it again, each bar has at most one key.
	 */
	private Map<String, ProgressBar> maps = new HashMap<String, ProgressBar>();
	/** 暂停了的下载 */
	private Set<String> stops = new HashSet<String>();
	/**
	 * The no-argument Handler uses the looper of the thread that creates the adapter, so progress
	 * updates touch views on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -200:
				activity.addData();
				break;
			case 200:
				if(msg.obj instanceof Bar){
					Bar bar = (Bar)msg.obj;
					// only update progress for downloads still in the list
					boolean found = false;
					for (DownloadCenter dc : lists) {
						if(dc.getSingleString().equals(bar.getSingleString())){
							found = true;
							break;
						}
					}
					if (!found) {
						return;
					}
					// A download can be listed but have no visible row at the moment; its key is
					// then absent and the update is skipped.
					ProgressBar progressBar = maps.get(bar.getSingleString());
				    if(	progressBar!=null){
				    	progressBar.setProgress(bar.getProgress());
				    }
				    
				}
				break;
			default:
				break;
			}
		}
	};
	
	private DownLoadReceiver downLoadReceiver;
	
	
	/**
	 * Exposes the receiver registered in the constructor so the owner can unregister it.
	 */
	public DownLoadReceiver getDownLoadReceiver() {
		return downLoadReceiver;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Model model;

		if (convertView == null) {
			model = new Model();
			convertView = inflater.inflate(R.layout.downmanger_adapter_item,
					null);

			model.img = (ImageView) convertView.findViewById(R.id.img);
			model.title = (TextView) convertView.findViewById(R.id.title);
			model.fengge = (TextView) convertView.findViewById(R.id.fengge);
			model.kedapei = (TextView) convertView.findViewById(R.id.kedapei);
			model.pro_layout = (LinearLayout) convertView
					.findViewById(R.id.pro_layout);
			model.bar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			model.btn_tab = (TextView) convertView.findViewById(R.id.btn_tab);

			convertView.setTag(model);
		} else {
			model = (Model) convertView.getTag();
		}
		 final DownloadCenter downloadCenter = lists.get(position);
		// 这一行可能是别的下载用过的：进度条和按钮都换成这一项的
		maps.values().remove(model.bar);
        // Example: a row that showed download A is rebound to B. A's entry is dropped and B maps
        // to this bar, so later progress for A no longer moves B's bar.
        maps.put(downloadCenter.getSingleString(), model.bar);
		// The bar starts from the download's stored max and progress, and later broadcasts move it
		// from there.
		model.bar.setMax(downloadCenter.getMax());
		model.bar.setProgress(downloadCenter.getProgress());
		boolean stop = stops.contains(downloadCenter.getSingleString());
		// Tag "0" means paused and shows 开始; tag "1" means running and shows 暂停. onClick reads
		// this tag to decide which way to toggle.
		model.btn_tab.setTag(stop ? "0" : "1");
		model.btn_tab.setBackgroundResource(stop ? R.drawable.btn_select_start : R.drawable.btn_select_stop);
		model.btn_tab.setText(stop ? "开始" : "暂停");
		model.btn_tab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String type = (String) v.getTag();
				if ("1".equals(type)) {// 下载状态
					v.setBackgroundResource(R.drawable.btn_select_start);
					((TextView) v).setText("开始");
					v.setTag("0");
					stops.add(downloadCenter.getSingleString());
					Intent intent = new Intent("onClick");
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					bundle.putString("SingleString",
							downloadCenter.getSingleString());
					intent.putExtras(bundle);
					activity.sendBroadcast(intent);
					
					// Reads the bar bound to this download so the Max and Progress saved when
					// pausing match what the row shows.
					ProgressBar progressBar = maps.get(downloadCenter
							.getSingleString());
					int progress = progressBar.getProgress();
					int max = progressBar.getMax();
					
					// The database is opened for this single update and closed right after it.
					database.open();
					ContentValues values = new ContentValues();
					values.put("Max", max);
					values.put("Progress", progress);
					database.update("downloadcenter", values, "SingleString=?", new String[]{downloadCenter.getSingleString()});
					database.close();
					
				} else {
					v.setBackgroundResource(R.drawable.btn_select_stop);
					((TextView) v).setText("暂停");
					v.setTag("1");
					stops.remove(downloadCenter.getSingleString());
					// This is the same "onClick" action, told apart from pause by type 2. Nothing
					// is written to the database on this branch.
					Intent intent = new Intent("onClick");
					Bundle bundle = new Bundle();
					bundle.putString("SingleString",
							downloadCenter.getSingleString());
					bundle.putInt("type", 2);
					intent.putExtras(bundle);
					activity.sendBroadcast(intent);
				}
			}
		});
		

		imageFetcher.loadImage(downloadCenter.getHeadurl(),
				model.img);
		model.title.setText(downloadCenter.getTitle());

		model.fengge.setText("风格:" + downloadCenter.getFengge());
		model.kedapei.setText("可搭配空间:" + downloadCenter.getNumber());

		return convertView;
	}

}
