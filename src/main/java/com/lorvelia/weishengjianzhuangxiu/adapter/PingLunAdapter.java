/*
 * Binds PingLun comments to rows that show an avatar, user name, time and text. Rows are recycled
 * with a ViewHolder kept as the view tag. Avatars load asynchronously through the ImageFetcher the
 * caller supplies.
 */
package com.lorvelia.weishengjianzhuangxiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.R;
import com.lorvelia.weishengjianzhuangxiu.bean.PingLun;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;

import java.util.List;

public class PingLunAdapter extends BaseAdapter {

	/**
	 * Held by reference; a caller that adds to this list must call notifyDataSetChanged for the
	 * rows to update.
	 */
	private List<PingLun> pingluns;
	private LayoutInflater inflater;
	private ImageFetcher imageFetcher;

	public PingLunAdapter(List<PingLun> pingluns, Context context,
			ImageFetcher imageFetcher) {
		this.pingluns = pingluns;
		this.inflater = LayoutInflater.from(context);
		this.imageFetcher = imageFetcher;
	}

	@Override
	public int getCount() {
		return pingluns.size();
	}

	@Override
	public Object getItem(int position) {
		return pingluns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pinglun_item, null);
			holder = new ViewHolder();
			holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			// Storing the holder as the tag lets a recycled row skip the four findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PingLun pinglun = pingluns.get(position);
		// Clearing the image first stops a recycled row from showing the previous comment's avatar
		// until the new one loads.
		holder.head_icon.setImageDrawable(null);
		imageFetcher.loadImage(pinglun.getHeadimg(), holder.head_icon);
		holder.username.setText(pinglun.getUsername());
		// The puttime string is shown as-is in the date view, without parsing or formatting.
		holder.date.setText(pinglun.getPuttime());
		holder.content.setText(pinglun.getContent());
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		ImageView head_icon;
		TextView username;
		TextView date;
		TextView content;
	}
}
