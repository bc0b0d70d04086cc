/*
 * Binds SNS entries to rows of biz_sns_select_item with an icon and a name. Rows are reused
 * through a ViewHolder stored as the view tag.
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
import com.lorvelia.weishengjianzhuangxiu.bean.SNS;

import java.util.List;

public class SNSAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The caller's list is stored directly, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	private List<SNS> snss;

	public SNSAdapter(Context context, List<SNS> snss) {
		this.inflater = LayoutInflater.from(context);
		this.snss = snss;
	}

	public int getCount() {
		return snss.size();
	}

	public Object getItem(int position) {
		return snss.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row runs inflate and the two findViewById lookups; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.biz_sns_select_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SNS sns = snss.get(position);
		// getIcon is a drawable resource id, so it is set synchronously with setImageResource and
		// needs no fetcher.
		holder.icon.setImageResource(sns.getIcon());
		holder.text.setText(sns.getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView text;
	}
}
