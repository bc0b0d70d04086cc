/*
 * Adapts a list of Filter items to one-line text rows that show each filter's name, using the list
 * position as the item id.
 */
package com.lorvelia.weishengjianzhuangxiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.R;
import com.lorvelia.weishengjianzhuangxiu.bean.Filter;

import java.util.List;

public class FilterPopAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Kept by reference, so changes made by the caller show up only after notifyDataSetChanged.
	 */
	private List<Filter> filters;

	public FilterPopAdapter(Context context, List<Filter> filters) {
		this.inflater = LayoutInflater.from(context);
		this.filters = filters;
	}

	public int getCount() {
		return filters.size();
	}

	public Object getItem(int position) {
		// Returns the Filter itself, so click handlers can cast getItemAtPosition to Filter.
		return filters.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a null convertView inflates singletext_item, otherwise the old row is
		// reused and only its text is reset.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.singletext_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(filters.get(position).getName());
		return convertView;
	}
}
