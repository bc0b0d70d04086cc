/*
 * Feeds a list with shop rows taken from a list the caller owns. getView inflates buyshop_item
 * only when it gets no recycled row, then fills in the title, address and price text. It also
 * wires the call label so that a click dials the shop's phone through ToolUtil. The list is read
 * directly on every call, so the caller has to call notifyDataSetChanged after changing it.
 */
package com.lorvelia.weishengjianzhuangxiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.R;
import com.lorvelia.weishengjianzhuangxiu.bean.ProductShop;
import com.lorvelia.weishengjianzhuangxiu.utile.ToolUtil;

import java.util.List;

public class BuyshopAdapter extends BaseAdapter {

	private List<ProductShop> datas;
	private Context context;
	private LayoutInflater mInflater;

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.buyshop_item, null);
		}

		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView address = (TextView) convertView.findViewById(R.id.address);
		TextView price = (TextView) convertView.findViewById(R.id.price);
		TextView call = (TextView) convertView.findViewById(R.id.call);

		final ProductShop shop = datas.get(position);
		title.setText(shop.getCname());
		address.setText(shop.getAdds());
		price.setText("￥" + shop.getSales_price() + "/" + shop.getUnits());

		// A sales price of exactly "0" replaces the price text with 面议. For example, price "120"
		// with unit "m²" shows ￥120/m², while price "0" shows 面议. The price must be non-null
		// because equals is called on it.
		if (shop.getSales_price().equals("0")) {
			price.setText("面议");
		}

		call.setText(shop.getPhonepre());
		// A null or empty phone hides the call label. Views are recycled, so the else branch has
		// to show the label again for rows that do have a number.
		if (shop.getPhonepre() == null || shop.getPhonepre().length() == 0) {
			call.setVisibility(View.GONE);
		} else {
			call.setVisibility(View.VISIBLE);
		}
		// A new listener is set on each bind, so the click uses this row's shop and not the one a
		// recycled view showed before.
		call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ToolUtil.calltelephone(shop.getPhonepre(), context);
			}
		});

		return convertView;
	}

	public BuyshopAdapter(List<ProductShop> datas, Context context) {
		this.datas = datas;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

}
