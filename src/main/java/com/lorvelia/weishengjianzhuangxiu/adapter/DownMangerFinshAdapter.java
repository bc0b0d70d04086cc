/*
 * Lists finished downloads with a thumbnail, title, style and count of matching spaces, without
 * progress bars or controls. getView reuses a row's views through the Model tag and reloads the
 * thumbnail through the shared ImageFetcher on each bind. The activity passed in is used only to
 * get the LayoutInflater.
 */
package com.lorvelia.weishengjianzhuangxiu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.DownMangerActivity;
import com.lorvelia.weishengjianzhuangxiu.R;
import com.lorvelia.weishengjianzhuangxiu.bean.DownloadCenter;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;

import java.util.List;

public class DownMangerFinshAdapter extends BaseAdapter {

	/**
	 * Holds a row's views and is kept as the row tag, so a recycled row skips findViewById.
	 */
	public static class Model {
		public ImageView img;
		public TextView title;
		public TextView fengge;
		public TextView kedapei;
	}

	private List<DownloadCenter> lists;
	private LayoutInflater inflater;
	ImageFetcher imageFetcher;

	public DownMangerFinshAdapter(List<DownloadCenter> lists,
			DownMangerActivity activity, ImageFetcher imageFetcher) {
		this.lists = lists;
		inflater = LayoutInflater.from(activity);

		this.imageFetcher = imageFetcher;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		Model model;

		if (convertView == null) {
			model = new Model();
			convertView = inflater.inflate(R.layout.downmangerfinsh_adapter_item,
					null);
			model.img = (ImageView) convertView.findViewById(R.id.img);
			model.title = (TextView) convertView.findViewById(R.id.title);
			model.fengge = (TextView) convertView.findViewById(R.id.fengge);
			model.kedapei = (TextView) convertView.findViewById(R.id.kedapei);
			convertView.setTag(model);
		} else {
			model = (Model) convertView.getTag();
		}
		DownloadCenter downloadCenter = lists.get(position);

		// Clearing the drawable first keeps a recycled row from showing the previous download's
		// image until the new one arrives.
		model.img.setImageDrawable(null);

		imageFetcher.loadImage(downloadCenter.getHeadurl(),
				model.img);
		model.title.setText(downloadCenter.getTitle());

		// The style and count get fixed prefixes; for example, fengge "简约" shows 风格:简约 and number
		// 3 shows 可搭配空间:3.
		model.fengge.setText("风格:" + downloadCenter.getFengge());
		model.kedapei.setText("可搭配空间:" + downloadCenter.getNumber());

		return convertView;
	}
}
