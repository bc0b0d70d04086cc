/*
 * Lists a fixed array of titles, one row per entry, with a small icon chosen by position.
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

public class ServiceAdapter extends BaseAdapter {

	private String[] mtitles;
	private LayoutInflater inflater;

	public ServiceAdapter(Context context, String[] mtitle) {
		inflater = LayoutInflater.from(context);
		mtitles = mtitle;
	}

	public int getCount() {

		return mtitles.length;
	}

	public String getItem(int position) {

		return mtitles[position];
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses a row when one is given, but looks the child views up by id on each bind because
		// no holder is kept.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.serviceitem, null);
		}
		TextView tagtv = (TextView) convertView
				.findViewById(R.id.tagtv);
		ImageView tagimg = (ImageView) convertView.findViewById(R.id.tagimg);
		tagtv.setText(mtitles[position]);
		// Icons repeat in a cycle of three over the first six rows: positions 0 and 3 get iconsc,
		// 1 and 4 iconsb, 2 and 5 iconsa. From position 6 on, none of these calls runs.
		if (position == 0 || position == 3) {
			tagimg.setImageResource(R.drawable.iconsc_1009);
		}
		if (position == 1 || position == 4) {
			tagimg.setImageResource(R.drawable.iconsb_1009);
		}
		if (position == 2 || position == 5) {
			tagimg.setImageResource(R.drawable.iconsa_1009);
		}
		return convertView;
	}

}
